package com.weltaria;

import java.security.Permission;

/**
 * Runs app code that ends the process (System.exit) and answers the exit status it asked for, or
 * null when it did not ask; the host's JVM goes on.
 */
public class ExitTrap extends SecurityManager {
    private Integer status;

    public static Integer run(Runnable code) {
        ExitTrap trap = new ExitTrap();
        // The trap is installed only for this run and removed in finally, so later exits behave
        // normally.
        System.setSecurityManager(trap);
        try {
            code.run();
        } catch (SecurityException e) {
            // A SecurityException that did not come from an exit is rethrown.
            if (trap.status == null) {
                throw e;
            }
        } finally {
            System.setSecurityManager(null);
        }
        return trap.status;
    }

    @Override
    public void checkExit(int status) {
        this.status = status;
        throw new SecurityException("exit " + status);
    }

    /**
     * Allowing every permission lets finally remove this manager again.
     */
    @Override
    public void checkPermission(Permission perm) {
    }
}

package com.weltaria.common.ct;

/**
 * A handler of the app's own URLs, kept in UserApp's parser list.
 */
public interface CtUrlParser {
}

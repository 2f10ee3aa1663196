/*
 * Kinds of in-game ad slot; equals compares ordinals, so a null argument throws.
 */
package com.weltaria.game.feed;

public enum GameAdsBtnType {
    START_SCENE_ICON, //游戏开始页icon
    OVER_SCENE_ICON, //游戏结束页icon
    OVER_SCENE_BIG, //游戏结束大图
    UNKNOW; //未知图标类型

    public boolean equals(GameAdsBtnType obj) {
        return ordinal() == obj.ordinal();
    }
}

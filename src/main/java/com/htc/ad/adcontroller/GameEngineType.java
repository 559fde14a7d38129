package com.htc.ad.adcontroller;

/**
 * The engine that hosts the game; its code is the int that ADController.init takes.
 */
public enum GameEngineType {
    GAME_ENGINE_TYPE_UNKNOWN(-1),
    GAME_ENGINE_TYPE_UNITY(0),
    GAME_ENGINE_TYPE_UNREAL(1);

    private final int value;

    private GameEngineType(int value) {
        this.value = value;
    }

    /**
     * A code that matches no engine gives GAME_ENGINE_TYPE_UNKNOWN, never null.
     */
    public static GameEngineType fromValue(int value) {
        for (GameEngineType type : values()) {
            if (type.value == value) return type;
        }
        return GAME_ENGINE_TYPE_UNKNOWN;
    }
}

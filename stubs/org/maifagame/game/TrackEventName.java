/*
 * Stand-in for the game engine's event ids (host program): the "_id" values of the player data
 * that the Lua game submits.
 */
package org.maifagame.game;

public final class TrackEventName {
    public static final String SUBMITEID_CREATEROLE = "createrole";
    public static final String SUBMITEID_ENTERSERVER = "enterserver";
    public static final String SUBMITEID_LEVELUP = "levelup";
    public static final String SUBMITEID_EXIT_GAME = "exitgame";

    private TrackEventName() {
    }
}

/*
 * Stand-in for the game engine's account types (host program): the account_type of a login result.
 */
package org.brasafen.plugins;

public enum AccountEnum {
    mivator
}

package model;

/**
 * One ICE (STUN or TURN) server address with its credentials, for the call's peer connections.
 */
public final class IceServerInfo {

    public String url;

    public String username;

    public String password;
}

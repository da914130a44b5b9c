// Stand-in for the SmartFox 2X client API: a room as the client knows it.
package sfs2x.client.entities;

import java.util.List;

import sfs2x.client.entities.variables.RoomVariable;

public interface Room {
    int getId();

    String getName();

    String getGroupId();

    boolean isGame();

    boolean isHidden();

    boolean isJoined();

    boolean isPasswordProtected();

    int getMaxUsers();

    int getMaxSpectators();

    List<RoomVariable> getVariables();

    List<User> getUserList();
}

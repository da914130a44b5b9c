// Stand-in for the SmartFox 2X client API: a room the server described. Its user list is live:
// the client adds and removes users as they enter and leave. Rooms here are never hidden nor
// password protected and carry no variables.
package sfs2x.client.entities;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import sfs2x.client.entities.variables.RoomVariable;

public class SFSRoom implements Room {
    private final int id, maxUsers, maxSpectators;
    private final String name, groupId;
    private final boolean game;
    private volatile boolean joined;
    private final List<User> users = new CopyOnWriteArrayList<User>();

    public SFSRoom(int id, String name, String groupId, boolean game, int maxUsers, int maxSpectators) {
        this.id = id;
        this.name = name;
        this.groupId = groupId;
        this.game = game;
        this.maxUsers = maxUsers;
        this.maxSpectators = maxSpectators;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public String getGroupId() { return groupId; }
    public boolean isGame() { return game; }
    public boolean isHidden() { return false; }
    public boolean isJoined() { return joined; }
    public void setJoined(boolean joined) { this.joined = joined; }
    public boolean isPasswordProtected() { return false; }
    public int getMaxUsers() { return maxUsers; }
    public int getMaxSpectators() { return maxSpectators; }
    public List<RoomVariable> getVariables() { return new ArrayList<RoomVariable>(); }
    public List<User> getUserList() { return users; }
}

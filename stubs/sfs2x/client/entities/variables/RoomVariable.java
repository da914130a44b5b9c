// Stand-in for the SmartFox 2X client API: a variable of a room.
package sfs2x.client.entities.variables;

public interface RoomVariable extends Variable {
    boolean isPersistent();

    boolean isPrivate();
}

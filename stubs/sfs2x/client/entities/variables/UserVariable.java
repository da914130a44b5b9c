// Stand-in for the SmartFox 2X client API: a variable of a user.
package sfs2x.client.entities.variables;

public interface UserVariable extends Variable {
    boolean isPrivate();
}

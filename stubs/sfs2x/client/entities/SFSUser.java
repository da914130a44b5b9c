// Stand-in for the SmartFox 2X client API: a user the server described (id, name, player id in
// its room, variables). Privileges are not modelled: every user is a plain user (0).
package sfs2x.client.entities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import sfs2x.client.entities.variables.UserVariable;

public class SFSUser implements User {
    private final int id;
    private final String name;
    private final boolean itMe;
    private volatile int playerId;
    private final Map<String, UserVariable> variables = new ConcurrentHashMap<String, UserVariable>();

    public SFSUser(int id, String name, boolean itMe) {
        this.id = id;
        this.name = name;
        this.itMe = itMe;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isItMe() {
        return itMe;
    }

    public int getPrivilegeId() {
        return 0;
    }

    public int getPlayerId() {
        return playerId;
    }

    public void setPlayerId(int playerId) {
        this.playerId = playerId;
    }

    public List<UserVariable> getVariables() {
        return new ArrayList<UserVariable>(variables.values());
    }

    public UserVariable getVariable(String name) {
        return variables.get(name);
    }

    public void setVariable(UserVariable variable) {
        variables.put(variable.getName(), variable);
    }
}

/*
 * Every SmartFox client event passes through dispatch, which first updates the shared
 * SFSSDKManager singleton and then posts the event to the game. It sets or clears the current room
 * and refreshes the heartbeat time, encodes the event to JSON, and only then hands the name and
 * JSON to SFSSDKHelper.onMsgReceived. That order matters because the encoder reads the room and
 * the heartbeat check reads the time.
 */
package com.norvolio.network.smartfox;

import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.entities.SFSRoom;
import sfs2x.client.entities.User;

/**
 * Listens to every SmartFox event: keeps SFSSDKManager's room and heartbeat in step, then hands
 * the event to the game as JSON on the GL thread.
 */
public class SFSListener implements IEventListener {
    /**
     * The activity is used only for runOnGLThread, so game callbacks never run on the SmartFox
     * event thread.
     */
    private Cocos2dxActivity activity;

    public SFSListener(Cocos2dxActivity activity) {
        this.activity = activity;
    }

    @Override
    public void dispatch(BaseEvent evt) throws SFSException {
        String type = evt.getType();
        Map<String, Object> args = evt.getArguments();
        SFSSDKManager manager = SFSSDKManager.getInstance();

        // extensionResponse reaches the game under the extension's cmd, every other event under
        // its type.
        final String cmd = type.equals("extensionResponse") ? (String) args.get("cmd") : type;

        // The room is set before the JSON is built, since the user JSON writes playerId only
        // while a room is current.
        if (type.equals("roomJoin")) {
            manager.setCurRoom((SFSRoom) args.get("room"));
        } else if (type.equals("connectionLost") || type.equals("userExitRoom") && ((User) args.get("user")).isItMe()) {
            // && binds tighter than ||, so the room is cleared on any connectionLost, but on
            // userExitRoom only when the user leaving is this client; another player leaving keeps
            // the room.
            manager.setCurRoom(null);
        }

        // Without this the first KeepConnection after a connect or a resume would find no recent
        // heartbeat and kill the connection.
        if (type.equals("connection") || type.equals("connectionResume") || cmd.equals("keepconnection")) {
            manager.refreshHeartTime();
        }

        // The JSON is built here rather than inside the Runnable, so it reflects the room as it
        // was when the event arrived; cmd and json are final so the anonymous Runnable can capture
        // them.
        final String json = SFSDecoder.SFSEventtoJsonString(evt);
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                SFSSDKHelper.onMsgReceived(cmd, json);
            }
        });
    }
}

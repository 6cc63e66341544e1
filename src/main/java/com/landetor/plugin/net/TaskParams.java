/*
 * Carries one server request to PostTask: the server base URL, the command path, the JSON body,
 * and optional success and failure callbacks.
 */
package com.landetor.plugin.net;

import com.landetor.plugin.utils.actions.ActionT1;

import org.json.JSONObject;

public class TaskParams {
    private String _serverURL;
    private String _command;
    private JSONObject _args;
    private ActionT1<JSONObject> _completed;
    private ActionT1<String> _failed;

    public TaskParams(String serverURL, String command, JSONObject args) {
        this(serverURL, command, args, null, null);
    }

    public TaskParams(String serverURL, String command, JSONObject args, ActionT1<JSONObject> completed, ActionT1<String> failed) {
        _serverURL = serverURL;
        _command = command;
        _args = args;
        _completed = completed;
        _failed = failed;
    }

    public String getServerURL() {
        return _serverURL;
    }

    public String getCommand() {
        return _command;
    }

    public JSONObject getArgs() {
        return _args;
    }

    public ActionT1<JSONObject> getCompleted() {
        return _completed;
    }

    /**
     * Either callback may be null, as the three-argument constructor leaves both; PostTask checks
     * these before calling.
     */
    public boolean canProcessCompleted() {
        return _completed != null;
    }

    public ActionT1<String> getFailed() {
        return _failed;
    }

    public boolean canProcessFailed() {
        return _failed != null;
    }
}

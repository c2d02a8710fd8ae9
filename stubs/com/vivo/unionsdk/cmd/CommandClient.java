package com.vivo.unionsdk.cmd;

import com.vivo.unionsdk.utils.LOG;

/**
 * Stand-in for the vivo union SDK's link to the vivo service app: the service is not rebuilt, so
 * each command is logged under the tag "CommandClient" with the package it is sent for.
 */
public class CommandClient {

    private static final CommandClient INSTANCE = new CommandClient();

    public static CommandClient getInstance() {
        return INSTANCE;
    }

    public void sendCommandToServer(String pkg, Command command) {
        if (command == null) {
            LOG.d("CommandClient", pkg + ": nothing sent");
        } else {
            LOG.d("CommandClient", pkg + ": " + command);
        }
    }
}

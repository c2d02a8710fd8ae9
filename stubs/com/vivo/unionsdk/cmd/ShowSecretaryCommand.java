package com.vivo.unionsdk.cmd;

/**
 * Stand-in for the vivo union SDK's command that shows the assistant.
 */
public class ShowSecretaryCommand extends Command {
}

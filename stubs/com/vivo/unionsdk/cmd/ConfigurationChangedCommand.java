package com.vivo.unionsdk.cmd;

/**
 * Stand-in for the vivo union SDK's command that tells of a configuration change.
 */
public class ConfigurationChangedCommand extends Command {
}

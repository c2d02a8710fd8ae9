package com.vivo.unionsdk.agent;

/**
 * Stand-in for the vivo union SDK's pay agent type.
 */
public interface PayAgent {
}

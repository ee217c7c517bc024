/*
 * Deployment stages by which Constant chooses its server URLs.
 */
package com.zaltedex.smc.sdk.common.enums;

public enum Stage {
	DEV,
	TEST,
	PROD
}

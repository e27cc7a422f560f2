// Stand-in for the NIM SDK's com.netease.nimlib.sdk.SDKOptions: the SDK's start options (none are used).
package com.netease.nimlib.sdk;

public class SDKOptions {
}

// Stand-in for AVChatKit's com.netease.nim.avchatkit.teamavchat.activity.TeamAVChatActivity: the team video call screen; no call engine.
package com.netease.nim.avchatkit.teamavchat.activity;

import android.app.Activity;

public class TeamAVChatActivity extends Activity {
}

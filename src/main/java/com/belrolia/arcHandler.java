package com.belrolia;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Routes the codes that the screens, timers and pages send to the activity.
 */
public class arcHandler extends Handler {
	private final belrolia m_Parent;

	public arcHandler(belrolia parent) {
		super(Looper.getMainLooper());
		m_Parent = parent;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1001: m_Parent.CreateLogin(); break;      // setup saved
		case 1002:                                     // setup cancelled, incomplete install
		case 1004: m_Parent.OnExit(); break;           // login cancelled
		case 1003: m_Parent.OnConnect(); break;        // login confirmed
		case 1005: m_Parent.Invalidate(); break;       // connect timer tick
		case 1006: m_Parent.Invacursor(); break;       // cursor tick
		case 1007: m_Parent.StartIntent(); break;      // intent left in gIntent
		case 8010: m_Parent.CursorShow(); break;       // page navigates
		case 8011: m_Parent.CursorHiden(); break;      // page loaded
		case 8025: m_Parent.onCreated(); break;        // first-run export done
		default: m_Parent.OnCommand(msg.what, msg.arg1); // the engine's controls, 8080
		}
	}
}

/*
 * Dialog button listener bound to a SetupActivity; clicking any dialog button runs no code.
 */
package com.zenvibex.minuum;

import android.content.DialogInterface;

class SetupDialogListener implements android.content.DialogInterface.OnClickListener {

	final SetupActivity setupActivity;
	
	SetupDialogListener(SetupActivity setupActivity) {
		this.setupActivity = setupActivity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

}

/*
 * Collects a login and password and reports the outcome by broadcast. OK sends AUTHENTICATION with
 * both strings, restricted to this app's package, while Cancel sends CANCEL_AUTHENTICATION alone.
 * Each button reads what it needs, then calls clear() and dismisses, so the fields are empty and
 * the login field has focus whenever the dialog is next shown; the constructor calls clear() for
 * the same reason. setUserPassword lets a caller prefill the password.
 */
package pl.norvevia.next.Dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import pl.norvevia.next.mservice.Manifest;
import pl.norvevia.next.mservice.R;

public class AuthorizationDialog extends CustomDialog {
	// Fields .............................................................................................
	final static public int PASSWORD = 0;
	final static public int AUTHENTICATION = 1;
	final static public int CANCEL_AUTHENTICATION = 2;

	private Context context;

	private EditText loginEditText;
	private EditText passwordEditText;

	private Button closeButton;
	private Button okButton;

	/**
	 * Carries only the outcome code, and unlike the credential overload it sets no target package.
	 */
	private void BroadcastMessage(String aAction, int fromAuthorisationInt) {
		Intent messageIntent = new Intent(aAction);
		messageIntent.putExtra("FromAuthorisationInt", fromAuthorisationInt);
		context.sendBroadcast(messageIntent, Manifest.permission.BROADCAST);
	}

	private void BroadcastMessage(String Action, int fromAuthorisationInt, String login, String pass) {
		Intent messageIntent = new Intent(Action);
		messageIntent.putExtra("FromAuthorisationInt", fromAuthorisationInt);
		messageIntent.putExtra("login", login);
		messageIntent.putExtra("pass", pass);
		// Restricting the intent to the app's own package keeps the login and password inside this
		// app, on top of the permission check.
		messageIntent.setPackage(context.getPackageName());
		context.sendBroadcast(messageIntent, Manifest.permission.BROADCAST);
	}

	public void setUserPassword(String password) {
		passwordEditText.setText(password);
	}

	public void clear() {
		passwordEditText.setText("");
		loginEditText.setText("");
		loginEditText.requestFocus();
	}

	@Override
	public void show() {
		// Focus is requested after super.show() so that it lands once the window is up.
		super.show();
		loginEditText.requestFocus();
	}

	// Constructor ........................................................................................
	public AuthorizationDialog(Context aContext, String aTitle) {
		super(aContext);

		context = aContext;

		setContentView(R.layout.authorisation_layout); 
		setTitle(aTitle); 

		// login and password
		loginEditText = (EditText) findViewById(R.id.editTextLogin);		
		passwordEditText = (EditText) findViewById(R.id.editTextPassword);

		closeButton = (Button) findViewById(R.id.buttonCancel);
		closeButton.setOnClickListener(new CancelButtonOnClickListener());
		okButton = (Button) findViewById(R.id.buttonOK);
		okButton.setOnClickListener(new OkButtonOnClickListener());

		clear();
	}

	// Listeners --------------------------------------------------------------------------------------
	class CancelButtonOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			BroadcastMessage("pl.norvevia.next.mservice.AuthorisationDialog", CANCEL_AUTHENTICATION);
			clear();
			dismiss();
		}
	}

	class OkButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			// Both texts must be read before clear(), which empties the fields.
			String login = loginEditText.getText().toString();
			String password = passwordEditText.getText().toString();

			BroadcastMessage("pl.norvevia.next.mservice.AuthorisationDialog", AUTHENTICATION, login, password);
			clear();
			dismiss();
		}

	}
}

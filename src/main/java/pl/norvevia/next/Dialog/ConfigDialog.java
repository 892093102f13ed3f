/*
 * Edits one connection configuration: name, address, port, optional encryption key, optional
 * autologin credentials and whether to remember the selected object. setValues loads a Config into
 * the widgets and records its id, which both broadcasts carry back. Checkbox listeners keep
 * dependent widgets enabled or visible, and the port field is clamped on focus changes. OK checks
 * the name, then the address, then the key, and on the first failure shows a toast and keeps the
 * dialog open. Otherwise it broadcasts FILL_CONFIG_LIST with every value, restricted to the app's
 * package, and closes.
 */
package pl.norvevia.next.Dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import pl.norvevia.next.Database.Config;
import pl.norvevia.next.mservice.Manifest;
import pl.norvevia.next.mservice.R;

public class ConfigDialog extends CustomDialog {
	// Fields .............................................................................................
	private Context context;
	/**
	 * These go out as FromConfigInt, so the receiver can tell a saved configuration apart from a
	 * request to forget the remembered object.
	 */
	final static public int FILL_CONFIG_LIST = 0;
	final static public int CLEAR_SELECTED_OBJECT = 1;


	private EditText connectionNameEditText;
	private EditText ipAddressEditText;
	private EditText editTextPort;

	private EditText keyEditText;
	private CheckBox encryptionCheckBox;

	private Button okButton;
	private Button cancelButton;

	private CheckBox autologinCheckBox;
	private EditText EditTextAutologinLogin;
	private EditText EditTextAutologinPassword;

	private CheckBox checkBoxRememberSelectedObject;
	private Button buttonRememberSelectedObjectClear;

	/**
	 * Id of the configuration loaded by setValues. It stays 0 if setValues was never called, and 0
	 * is then what gets sent.
	 */
	private int id;

	// Methods ------------------------------------------------------------------------------------
	private void BroadcastMessage(String aAction, String aName,
			String aIPAddress, int aPort, boolean aEnableEncryption, String aKey,
			int aFromConfigInt, boolean aAutologin, String aLogin, String aPassword,
			boolean aRememberSelectedObject) {

		Intent messageIntent = new Intent(aAction);

		messageIntent.putExtra("name", aName);
		messageIntent.putExtra("ip", aIPAddress);
		messageIntent.putExtra("port", aPort);
		messageIntent.putExtra("enableEnc", aEnableEncryption);
		messageIntent.putExtra("key", aKey);

		messageIntent.putExtra("FromConfigInt", aFromConfigInt);

		messageIntent.putExtra("autologin", aAutologin);
		messageIntent.putExtra("login",  aLogin);
		messageIntent.putExtra("password",  aPassword);

		messageIntent.putExtra("id", id);
		messageIntent.putExtra("rememberSelectedObject", aRememberSelectedObject);

		// The full configuration, including the key and the autologin password, is limited to this
		// app's package as well as to the permission.
		messageIntent.setPackage(context.getPackageName());
		context.sendBroadcast(messageIntent, Manifest.permission.BROADCAST);
	}

	/**
	 * Sends only the code and the id; no package is set on this intent.
	 */
	private void BroadcastMessage(String aAction, int aFromConfigInt, int aId) {
		Intent messageIntent = new Intent(aAction);

		messageIntent.putExtra("id", aId);
		messageIntent.putExtra("FromConfigInt", aFromConfigInt);

		context.sendBroadcast(messageIntent, Manifest.permission.BROADCAST);
	}

	public void setValues(Config config) {
		connectionNameEditText.setText(config.name);
		ipAddressEditText.setText(config.ipAddress);
		editTextPort.setText(String.valueOf(config.port));
		encryptionCheckBox.setChecked(config.enableEncryption);
		keyEditText.setText(config.encryptionKey);
		// Enabled and visible states are set here directly because setChecked fires the listeners
		// only when the checked state actually changes.
		keyEditText.setEnabled(encryptionCheckBox.isChecked());

		autologinCheckBox.setChecked(config.autologin);
		EditTextAutologinLogin.setText(config.autologin_login);
		EditTextAutologinPassword.setText(config.autologin_password);

		EditTextAutologinLogin.setEnabled(autologinCheckBox.isChecked());
		EditTextAutologinPassword.setEnabled(autologinCheckBox.isChecked());

		checkBoxRememberSelectedObject.setChecked(config.rememberSelectedObject);
		if(checkBoxRememberSelectedObject.isChecked())
			buttonRememberSelectedObjectClear.setVisibility(View.VISIBLE);
		else
			buttonRememberSelectedObjectClear.setVisibility(View.GONE);		

		// Must be set for the broadcasts to refer to the loaded configuration rather than the
		// default 0.
		id = config.id;

	}

	// Constructor ........................................................................................
	public ConfigDialog(Context aContext) {
		super(aContext);		

		context = aContext;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.config_layout);


		connectionNameEditText = (EditText) findViewById(R.id.editTextName);		
		ipAddressEditText = (EditText) findViewById(R.id.editTextAddress);
		editTextPort = (EditText) findViewById(R.id.editTextPort);
		keyEditText = (EditText) findViewById(R.id.editTextEncryptionKey);
		encryptionCheckBox = (CheckBox) findViewById(R.id.checkBoxEncryption);

		okButton = (Button) findViewById(R.id.buttonOK);
		okButton.setOnClickListener(new configOkButtonOnClickListener());

		cancelButton = (Button) findViewById(R.id.buttonCancel);
		cancelButton.setOnClickListener(new configCancelButtonOnClickListener());

		encryptionCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				keyEditText.setEnabled(encryptionCheckBox.isChecked());
			}
		});

		autologinCheckBox = (CheckBox) findViewById(R.id.checkBoxAutologin);
		EditTextAutologinLogin = (EditText) findViewById(R.id.editTextAutologin_Login);
		EditTextAutologinPassword = (EditText) findViewById(R.id.editTextAutologin_Password);

		autologinCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				EditTextAutologinLogin.setEnabled(autologinCheckBox.isChecked());
				EditTextAutologinPassword.setEnabled(autologinCheckBox.isChecked());
			}
		});

		checkBoxRememberSelectedObject = (CheckBox) findViewById(R.id.checkBoxRememberSelectedObject);
		// This listener uses buttonRememberSelectedObjectClear, which is assigned only below. No
		// checked change may happen before that line.
		checkBoxRememberSelectedObject.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if(checkBoxRememberSelectedObject.isChecked())
					buttonRememberSelectedObjectClear.setVisibility(View.VISIBLE);
				else
					buttonRememberSelectedObjectClear.setVisibility(View.GONE);		
			}
		});

		buttonRememberSelectedObjectClear = (Button) findViewById(R.id.buttonRememberSelectedObjectClear);
		buttonRememberSelectedObjectClear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Does not dismiss, so the user can keep editing after clearing.
				BroadcastMessage("pl.norvevia.next.mservice.Config", CLEAR_SELECTED_OBJECT, id);
			}
		});

		// Runs on both gaining and losing focus. For example, "70000" becomes "65535" and "-5"
		// becomes "0". Empty, non-numeric or int-overflowing text such as "99999999999" makes
		// parseInt throw and is replaced with "0".
		editTextPort.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		      public void onFocusChange(View v, boolean hasFocus) {
		        try {
		          int value = Integer.parseInt(editTextPort.getText().toString());

		          if (value < 0) {
		        	  editTextPort.setText("0");
		          } else if (value > 65535) {
		        	  editTextPort.setText("65535");
		          }

		        } catch (Exception e) {
		          editTextPort.setText("0");
		          e.printStackTrace();
		        }
		      }
		    });

	}

	class configOkButtonOnClickListener implements View.OnClickListener {
		public void onClick(View view) {
			if(connectionNameEditText.getText().toString() != null && !connectionNameEditText.getText().toString().equals("")) {
				if(ipAddressEditText.getText().toString() != null && !ipAddressEditText.getText().toString().equals("")) {
					// A key is required only when encryption is on; with encryption off, an empty
					// key passes and is still sent.
					if(encryptionCheckBox.isChecked() == true && (keyEditText.getText().toString() == null || keyEditText.getText().toString().equals(""))) {
						Toast.makeText(context, "If encryption is enable key can not be empty !!", Toast.LENGTH_LONG).show(); 
					} else {
						String aName = connectionNameEditText.getText().toString();
						String aIPAddress = ipAddressEditText.getText().toString();
						// Port falls back to 0 if the text doesn't parse, and is kept to 0-65535
						// as the focus listener does.
						int aPort = 0;
						
						try {
							// For example, "70000" gives 65535 and "-5" gives 0, which matches
							// what the focus listener would have written.
							aPort = Math.max(0, Math.min(65535, Integer.parseInt(editTextPort.getText().toString())));
						} catch (Exception e) {
							e.printStackTrace();
						}

						boolean aEnableEncryption = encryptionCheckBox.isChecked();
						String aKey = keyEditText.getText().toString();

						boolean aAutologin = autologinCheckBox.isChecked();
						String aLogin = EditTextAutologinLogin.getText().toString();
						String aPassword = EditTextAutologinPassword.getText().toString();

						boolean aRememberSelectedObject = checkBoxRememberSelectedObject.isChecked();

						// Disabled fields are still read, so the login, password and key go out as
						// typed even when their box is unchecked.
						BroadcastMessage("pl.norvevia.next.mservice.Config", aName, aIPAddress, aPort, aEnableEncryption, aKey, FILL_CONFIG_LIST,
								aAutologin, aLogin, aPassword, aRememberSelectedObject);
						dismiss();
					}
				} else {
					Toast.makeText(context, "IP address can not be empty !!", Toast.LENGTH_LONG).show(); 
				}
			} else {
				Toast.makeText(context, "Connection name can not be empty !!", Toast.LENGTH_LONG).show(); 
			}
		}
	}
	class configCancelButtonOnClickListener implements View.OnClickListener {
		public void onClick(View view) {
			dismiss();
		}
	}
}

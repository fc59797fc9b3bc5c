/*
 * Shows a form for adding or editing one camera's address, name, RTSP and HTTP ports, login id,
 * password, model and stream, and writes the result to CLSDataBase. onCreate picks one of three
 * modes from the serialized camera in the launching intent and its number: no camera gives a blank
 * add, -1 gives an add with address and ports fixed, and any other number gives an edit. The model
 * and stream buttons open list dialogs that store the choice in the model and streamStr fields,
 * which the save action later reads. The save menu item checks the fields in a fixed order and
 * builds a new CLSCamera. It then either adds that camera and returns to MainActivity's device
 * list, or updates the stored record by number and closes.
 */
package com.lannovel.mobile.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lannovel.mobile.CLSCamera;
import com.lannovel.mobile.R;
import com.lannovel.mobile.model.CLSDataBase;

public class CLSCameraConfigActivity extends ActionBarActivity implements View.OnClickListener {

    /**
     * Prefilled into the port fields only when no camera is passed in; save parses whatever text
     * the fields hold at that time.
     */
    private static final String RTSP_DEFAULT_PORT = "554";
    private static final String HTTP_DEFAULT_PORT = "80";

    EditText            clsEditIp;
    EditText            clsEditName;
    EditText            clsEditRtspPort;
    EditText            clsEditHttpPort;
    EditText            clsEditId;
    EditText            clsEditPassword;
    Button              clsModel;
    Button              clsStream;
    Toolbar             clsToolbar;
    /**
     * Stays null until a model is picked from the dialog or copied from a passed camera; save
     * refuses to go on while it is null.
     */
    private String model = null;
    /**
     * Holds the displayed text of the chosen stream entry, not its index; save matches it against
     * the first three entries of the stream array to get 1, 2 or 3.
     */
    private String streamStr = null;
    /**
     * Number of the record being edited; it stays 0 when no camera is passed in, and save treats 0
     * and -1 alike as an add and any other value as an update of that number.
     */
    private int    number = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_config);

        Intent clsIntent = getIntent();

        clsEditIp        = (EditText)findViewById(R.id.ip_edit);
        clsEditName      = (EditText)findViewById(R.id.name_edit);
        clsEditRtspPort  = (EditText)findViewById(R.id.rtsp_edit);
        clsEditHttpPort  = (EditText)findViewById(R.id.http_edit);
        clsEditId        = (EditText)findViewById(R.id.id_edit);
        clsEditPassword = (EditText)findViewById(R.id.pw_edit);

        clsModel         = (Button)findViewById(R.id.modelbtn);
        clsModel.setOnClickListener(this);

        clsStream        = (Button)findViewById(R.id.streambtn);
        clsStream.setOnClickListener(this);

        // Loaded once here so every branch below can take the initial stream label from it.
        final String[] streamText = getResources().getStringArray(R.array.stream);

        clsToolbar       = (Toolbar)findViewById(R.id.toolbar_config);
        clsToolbar.setTitleTextColor(Color.WHITE);

        // The camera arrives as a Serializable extra under the key cameraObject; when the extra is
        // missing this is null and the blank add form is set up.
        CLSCamera camera = (CLSCamera)clsIntent.getSerializableExtra("cameraObject");

        if ( camera == null ) {
            Log.e("null", number + "");
            // Focus moves down through ip, name, RTSP port, HTTP port, id and password, then back
            // to ip, so moving down from the last field wraps around.
            clsEditIp.setNextFocusDownId(R.id.name_edit);

            clsEditName.setNextFocusDownId(R.id.rtsp_edit);

            clsEditRtspPort.setNextFocusDownId(R.id.http_edit);

            clsEditHttpPort.setNextFocusDownId(R.id.id_edit);

            clsEditId.setNextFocusDownId(R.id.pw_edit);

            clsEditPassword.setNextFocusDownId(R.id.ip_edit);

            clsEditRtspPort.setText(RTSP_DEFAULT_PORT);
            clsEditHttpPort.setText(HTTP_DEFAULT_PORT);

            // A new camera starts on the first stream entry, so streamStr is not null after
            // onCreate in this branch.
            streamStr = streamText[0];
            clsStream.setText(streamStr);

            clsToolbar.setTitle(R.string.camera_config_add);

        } else {
            number = camera.MMPC_CAMERA_GetNumber();
            // -1 marks a camera passed in to be added, with its address and ports fixed
            if (number != -1) {
                clsEditIp.setText(camera.MMPC_CAMERA_GetIP());
                // Save stores the address as the name when the name is blank, so a name equal to
                // the address is shown as an empty field; saving again without typing a name keeps
                // that same fallback.
                if (camera.MMPC_CAMERA_GetIP().equals(camera.MMPC_CAMERA_GetName())) {
                    clsEditName.setText(null);
                } else {
                    clsEditName.setText(camera.MMPC_CAMERA_GetName());
                }
                clsEditRtspPort.setText(String.valueOf(camera.MMPC_CAMERA_GetRtspPort()));
                clsEditHttpPort.setText(String.valueOf(camera.MMPC_CAMERA_GetHttpPort()));
                clsEditId.setText(camera.MMPC_CAMERA_GetId());
                clsEditPassword.setText(camera.MMPC_CAMERA_GetPassword());
                clsModel.setText(camera.MMPC_CAMERA_GetModel());
                model = camera.MMPC_CAMERA_GetModel();
                // Stored stream numbers are 1-based and the array is 0-based, so stored stream 2
                // shows streamText[1]; the stored value must lie between 1 and the array length.
                streamStr = streamText[camera.MMPC_CAMERA_GetStream() - 1];
                clsStream.setText(streamStr);

                clsEditIp.setNextFocusDownId(R.id.name_edit);

                clsEditName.setNextFocusDownId(R.id.rtsp_edit);

                clsEditRtspPort.setNextFocusDownId(R.id.http_edit);

                clsEditHttpPort.setNextFocusDownId(R.id.id_edit);

                clsEditId.setNextFocusDownId(R.id.pw_edit);

                clsEditPassword.setNextFocusDownId(R.id.ip_edit);

                clsToolbar.setTitle(R.string.camera_config_modify);

            } else {
                clsEditIp.setText(camera.MMPC_CAMERA_GetIP());
                clsEditName.setText(camera.MMPC_CAMERA_GetName());

                clsEditRtspPort.setText(String.valueOf(camera.MMPC_CAMERA_GetRtspPort()));
                clsEditHttpPort.setText(String.valueOf(camera.MMPC_CAMERA_GetHttpPort()));

                clsEditId.setText(camera.MMPC_CAMERA_GetId());
                clsEditPassword.setText(camera.MMPC_CAMERA_GetPassword());

                streamStr = streamText[0];
                clsStream.setText(streamStr);

                // In this mode the address and ports come from the passed camera and can't be
                // edited; the dark text color keeps the disabled fields readable.
                clsEditIp.setEnabled(false);
                clsEditIp.setTextColor(Color.parseColor("#222222"));
                clsEditRtspPort.setEnabled(false);
                clsEditRtspPort.setTextColor(Color.parseColor("#222222"));
                clsEditHttpPort.setEnabled(false);
                clsEditHttpPort.setTextColor(Color.parseColor("#222222"));

                // An empty model leaves the button active with the prompt text and leaves model
                // null, so the user must pick one before saving; a known model is locked like the
                // address.
                if (camera.MMPC_CAMERA_GetModel().length() == 0) {
                    clsModel.setText(R.string.camera_config_model_prompt);
                } else {
                    clsModel.setText(camera.MMPC_CAMERA_GetModel());
                    clsModel.setEnabled(false);
                    clsModel.setTextColor(Color.parseColor("#222222"));
                    model = camera.MMPC_CAMERA_GetModel();
                }

                // Focus starts on the name and the fixed fields can't take focus, so moving down
                // cycles through name, id and password only.
                clsEditName.requestFocus();
                clsEditIp.setFocusable(false);
                clsEditRtspPort.setFocusable(false);
                clsEditHttpPort.setFocusable(false);

                clsEditName.setNextFocusDownId(R.id.id_edit);

                clsEditId.setNextFocusDownId(R.id.pw_edit);

                clsEditPassword.setNextFocusDownId(R.id.name_edit);

                // The title reads as an add, which matches save handling number -1 as a new
                // record.
                clsToolbar.setTitle(R.string.camera_config_add);
            }
        }
        // The toolbar becomes the action bar only after its title has been set for the chosen
        // mode.
        setSupportActionBar(clsToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Tapping the navigation arrow closes the form without saving, as the back key does.
        clsToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both buttons show the same kind of list dialog; the choice is kept only in a field and
        // on the button label, and nothing reaches the database until the save menu item is used.
        switch (v.getId()) {
            case R.id.streambtn:
                final String[] aListDialog = getResources().getStringArray(R.array.stream);
                AlertDialog.Builder streamBuilder = new AlertDialog.Builder(this);
                streamBuilder.setTitle(R.string.camera_config_stream_prompt);
                streamBuilder.setItems(aListDialog, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        // Keeping the entry text rather than the position means save must compare
                        // strings to recover the stream number.
                        streamStr = aListDialog[position];
                        clsStream.setText(aListDialog[position]);
                    }
                });
                AlertDialog alert = streamBuilder.create();
                alert.show();
                break;
            case R.id.modelbtn:
                final String[] aListModel = getResources().getStringArray(R.array.model);
                AlertDialog.Builder modelBuilder = new AlertDialog.Builder(this);
                modelBuilder.setTitle(R.string.camera_config_model_prompt);
                modelBuilder.setItems(aListModel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface modelDialog, int modelPosition) {
                        // Any choice makes model non-null, and that is all the save check asks of
                        // it.
                        model = aListModel[modelPosition];
                        clsModel.setText(aListModel[modelPosition]);
                    }
                });
                AlertDialog modelAlert = modelBuilder.create();
                modelAlert.show();
                break;
            default:
                break;
        }
    }

    /**
     * Closes the form and drops whatever has been typed.
     */
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.camera_config_menu, menu);
        // Returning true shows the inflated menu, which supplies the save_icon item handled below.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            // Nothing is done here and true is returned below; leaving the form goes through the
            // navigation listener set in onCreate.
            case android.R.id.home:
                break;
            case R.id.save_icon:
                CLSCamera temp = new CLSCamera();
                String text;
                final String[] streamText;
                text = clsEditIp.getText().toString();
                // A byte length above zero is only a non-empty check. The address is checked
                // first, and every later check that fails shows an error dialog and breaks out to
                // the final return true, so the form stays open with its input.
                if (text.getBytes().length > 0) {
                    temp.MMPC_CAMERA_SetIP(clsEditIp.getText().toString());

                    // A blank name falls back to the address, so every saved camera has a name;
                    // onCreate reverses this when editing.
                    if (clsEditName.getText().toString().getBytes().length > 0) {
                        temp.MMPC_CAMERA_SetName(clsEditName.getText().toString());
                    } else {
                        temp.MMPC_CAMERA_SetName(clsEditIp.getText().toString());
                    }

                    if (clsEditRtspPort.getText().toString().getBytes().length > 0) {
                        // The port text is parsed as a decimal int, so the default text 554
                        // becomes 554.
                        temp.MMPC_CAMERA_SetRtspPort((Integer.parseInt(clsEditRtspPort.getText().toString())));
                    } else {
                        AlertDialog.Builder rtspBuilder = new AlertDialog.Builder(this);
                        rtspBuilder.setTitle(getResources().getString(R.string.camera_config_error_title))
                                .setMessage(R.string.camera_config_rtsp_error)
                                .setPositiveButton(R.string.device_scan_serach_error_btn, null);
                        AlertDialog alert = rtspBuilder.create();
                        alert.show();
                        break;
                    }

                    if (clsEditHttpPort.getText().toString().getBytes().length > 0) {
                        temp.MMPC_CAMERA_SetHttpPort((Integer.parseInt(clsEditHttpPort.getText().toString())));
                    } else {
                        AlertDialog.Builder httpBuilder = new AlertDialog.Builder(this);
                        httpBuilder.setTitle(getResources().getString(R.string.camera_config_error_title))
                                .setMessage(R.string.camera_config_http_error)
                                .setPositiveButton(R.string.device_scan_serach_error_btn, null);
                        AlertDialog alert = httpBuilder.create();
                        alert.show();
                        break;
                    }

                    if (clsEditId.getText().toString().getBytes().length > 0) {
                        temp.MMPC_CAMERA_SetId(clsEditId.getText().toString());
                    } else {
                        AlertDialog.Builder idBuilder = new AlertDialog.Builder(this);
                        idBuilder.setTitle(getResources().getString(R.string.camera_config_error_title))
                                .setMessage(R.string.camera_config_id_error)
                                .setPositiveButton(R.string.device_scan_serach_error_btn, null);
                        AlertDialog alert = idBuilder.create();
                        alert.show();
                        break;
                    }

                    if (clsEditPassword.getText().toString().getBytes().length > 0) {
                        temp.MMPC_CAMERA_SetPassword(clsEditPassword.getText().toString());
                    } else {
                        AlertDialog.Builder pwBuilder = new AlertDialog.Builder(this);
                        pwBuilder.setTitle(getResources().getString(R.string.camera_config_error_title))
                                .setMessage(R.string.camera_config_pw_error)
                                .setPositiveButton(R.string.device_scan_serach_error_btn, null);
                        AlertDialog alert = pwBuilder.create();
                        alert.show();
                        break;
                    }

                    // Model and stream are checked last because they come from the dialogs and not
                    // from text fields.
                    if (model == null) {
                        AlertDialog.Builder modelBuilder = new AlertDialog.Builder(this);
                        modelBuilder.setTitle(getResources().getString(R.string.camera_config_error_title))
                                .setMessage(R.string.camera_config_model_error)
                                .setPositiveButton(R.string.device_scan_serach_error_btn, null);
                        AlertDialog alert = modelBuilder.create();
                        alert.show();
                        break;
                    }

                    if (streamStr == null) {
                        AlertDialog.Builder streamBuilder = new AlertDialog.Builder(this);
                        streamBuilder.setTitle(getResources().getString(R.string.camera_config_error_title))
                                .setMessage(R.string.camera_config_stream_error)
                                .setPositiveButton(R.string.device_scan_serach_error_btn, null);
                        AlertDialog alert = streamBuilder.create();
                        alert.show();
                        break;
                    } else {
                        streamText = getResources().getStringArray(R.array.stream);
                        // The label is mapped back to 1, 2 or 3 by its position among the first
                        // three stream entries; a label that matches none of them is reported as a
                        // stream error.
                        if (streamStr.equals(streamText[0])) {
                            temp.MMPC_CAMERA_SetStream(1);
                        } else if (streamStr.equals(streamText[1])) {
                            temp.MMPC_CAMERA_SetStream(2);
                        } else if (streamStr.equals(streamText[2])) {
                            temp.MMPC_CAMERA_SetStream(3);
                        } else {
                            AlertDialog.Builder streamBuilder = new AlertDialog.Builder(this);
                            streamBuilder.setTitle(getResources().getString(R.string.camera_config_error_title))
                                    .setMessage(R.string.camera_config_stream_error)
                                    .setPositiveButton(R.string.device_scan_serach_error_btn, null);
                            AlertDialog alert = streamBuilder.create();
                            alert.show();
                            break;
                        }
                    }
                    // The database helper is created only after every field has passed its check,
                    // so a failed check never touches it.
                    CLSDataBase clsDataBase = new CLSDataBase(this);
                    // Number 0 means no camera was passed in, and -1 means a passed camera that is
                    // to be added; both insert a new record and set no number on it.
                    if (number == 0 || number == -1) {
                        temp.MMPC_CAMERA_SetModel(model);
                        if (clsDataBase.DATA_AddCamera(temp)) {
                            Log.e("add camera", "sucess");
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle(getResources().getString(R.string.camera_config_error_title))
                                    .setMessage(R.string.camera_config_input_error)
                                    .setPositiveButton(R.string.device_scan_serach_error_btn, null);
                            AlertDialog alert = builder.create();
                            alert.show();
                            break;
                        }
                        // The static fragment id is set before MainActivity starts, so it opens on
                        // the device list. CLEAR_TOP returns to a MainActivity already on the back
                        // stack by clearing the activities above it, and this form then finishes.
                        MainActivity.setFragmentId = MainActivity.FRAGMENT_DEVICE_LIST;
                        Intent clsIntent = new Intent(this, MainActivity.class);
                        clsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(clsIntent);
                        this.finish();
                    } else {
                        // The edit keeps the original number so the update targets the same stored
                        // record; on success only this form closes.
                        temp.MMPC_CAMERA_SetNumber(number);
                        temp.MMPC_CAMERA_SetModel(model);
                        if (clsDataBase.DATA_UpdateCamera(temp)) {
                            Log.e("Update camera", "sucess");
                            finish();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle(getResources().getString(R.string.camera_config_error_title))
                                    .setMessage(R.string.camera_config_input_error)
                                    .setPositiveButton(R.string.device_scan_serach_error_btn, null);
                            AlertDialog alert = builder.create();
                            alert.show();
                            break;
                        }
                    }
                    // Reached only after a successful add or update.
                    return true;
                } else {
                    // An empty address stops the save before any other field is read.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getResources().getString(R.string.camera_config_error_title))
                            .setMessage(R.string.camera_config_ip_error)
                            .setPositiveButton(R.string.device_scan_serach_error_btn, null);
                    AlertDialog alert = builder.create();
                    alert.show();
                    break;
                }
            default:
                // Items not handled here return false so the framework can handle them.
                return false;
        }


        // Also reached after every failed check or failed database call, because each error path
        // breaks out of the switch.
        return true;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first press of the hardware menu key is consumed here and doesn't reach the default
        // handling; repeats and other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

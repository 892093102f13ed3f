/*
 * Displays three hard-coded AccountDevice entries in a list through ObjectDeviceAdapter, with no
 * other data source. Two entries share the name Name2 but differ in id and serial number.
 */
package pl.norvevia.next.mservice;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import java.util.ArrayList;

import pl.norvevia.next.Adapter.ObjectDeviceAdapter;
import pl.norvevia.next.Communication.AccountDevice;

public class TestActivity extends AppCompatActivity
{
    ObjectDeviceAdapter listAdapter;
    ListView listViewTest;
    ArrayList<AccountDevice> devices = new ArrayList<AccountDevice>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        AccountDevice device = new AccountDevice();
        device.DigitalId = "12345";
        device.Name = "Name1";
        device.SerialNumber = "SN1";
        devices.add(device);

        // A new object is created for each entry; adding the same object again would put one
        // shared entry in the list twice.
        device = new AccountDevice();
        device.DigitalId = "123456";
        device.Name = "Name2";
        device.SerialNumber = "SN2";
        devices.add(device);

        device = new AccountDevice();
        device.DigitalId = "1234567";
        device.Name = "Name2";
        device.SerialNumber = "SN3";
        devices.add(device);

        listViewTest = (ListView)findViewById(R.id.listViewTest);

        listAdapter = new ObjectDeviceAdapter(this, devices, this);
        listViewTest.setAdapter(listAdapter);
    }
}

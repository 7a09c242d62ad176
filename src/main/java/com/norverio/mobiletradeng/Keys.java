/*
 * Numeric keypad screen that another activity starts for a result. onCreate fills the field from
 * the old_value extra and reads optional limits. The digit, point and backspace handlers edit the
 * field's text, and onPressOK validates it and returns it under "mytext" with RESULT_OK. The
 * JustOpened flag links them: onCreate sets it, the first digit press then replaces the prefilled
 * value, and the point key also clears it. A failed check shows a toast and keeps the screen open.
 * Leaving by Back returns the default RESULT_CANCELED with no "mytext".
 */
package com.norverio.mobiletradeng;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class Keys extends Activity  {

    public String old_value;
    /**
     * True until the first digit or point press. It decides whether that press clears the field or
     * appends to it.
     */
    public boolean JustOpened;
    /**
     * Both arrive as strings and are parsed as floats in onPressOK. Bundle.getString gives null
     * for a missing key, so either may stay null. onPressOK checks FasovkaFixed for null but not
     * Ostatok.
     */
    public String Ostatok, FasovkaFixed;
    /**
     * When true, onPressOK rejects quantities above Ostatok. When the extra is absent, getBoolean
     * returns false and the limit is off.
     */
    public boolean StocksWithoutSales;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.keys);
        Intent intent = getIntent();
        // getExtras is used without a null check, so the starting intent must carry at least one
        // extra.
        Bundle extras = intent.getExtras();
        old_value = extras.getString("old_value");
        // Default hint, used when no Descr extra is given, because the two-argument getString
        // returns it for a missing key.
        String descr = "\u0412\u0432\u0435\u0434\u0456\u0442\u044c \u0447\u0438\u0441\u043b\u043e";
        try {
            descr = extras.getString("Descr", descr);
        } catch (Exception e) {

        }
        EditText myeditText = (EditText) findViewById(R.id.KeysEditText);
        myeditText.setHint(descr);
        myeditText.setText(old_value);
        String addinfo = "";

        try {
            // A missing AddInfo gives null here, and setText(null) shows an empty field.
            addinfo = extras.getString("AddInfo");
        } catch (Exception e) {
        }

        EditText AddinInfo = (EditText) findViewById(R.id.AddInfo);
        AddinInfo.setText(addinfo);
        try {
            Ostatok = extras.getString("Ostatok");
        } catch (Exception e) {
            Ostatok = "0";
        }
        try {
            FasovkaFixed = extras.getString("FasovkaFixed");
        } catch (Exception e) {
            FasovkaFixed = "0";
        }
        try {
            StocksWithoutSales = extras.getBoolean("StocksWithoutSales");
        } catch (Exception e) {
            StocksWithoutSales = false;
        }
        JustOpened = true;
    }

    /**
     * Checks run in a fixed order: the stock limit first, then the pack multiple. Each failure
     * shows a toast and returns without finishing, so the user can correct the number.
     */
    public void onPressOK(View v) {
        EditText myeditText = (EditText) findViewById(R.id.KeysEditText);
        // an empty field counts as zero
        String quantity = myeditText.getText().toString().equals("") ? "0" : myeditText.getText().toString();
        if (StocksWithoutSales) {
            // With Ostatok "10", a typed "12" is rejected because 12 > 10. A typed "10" passes,
            // since the test is strictly greater.
            if (Float.parseFloat(quantity) > Float.parseFloat(Ostatok.toString())) {
                Toast.makeText(this, "\u0412\u0432\u0435\u0434\u0435\u043d\u0430 \u0432\u0430\u043c\u0438 \u043a\u0456\u043b\u044c\u043a\u0456\u0441\u0442\u044c \u043f\u0435\u0440\u0435\u0432\u0438\u0449\u0443\u0454 \u0437\u0430\u043b\u0438\u0448\u043e\u043a!", Toast.LENGTH_LONG).show();
                return;
            }
        }
        // The pack rule applies only when FasovkaFixed is present and positive. With FasovkaFixed
        // "6", "14" gives 14 % 6 = 2 and is rejected, while "12" gives 0 and passes. A quantity of
        // 0 always passes.
        if(FasovkaFixed!=null && Float.parseFloat(FasovkaFixed.toString())>0 &&
                Float.parseFloat(quantity)  % Float.parseFloat(FasovkaFixed.toString())>0) {
            Toast.makeText(this, "\u0412\u0432\u0435\u0434\u0456\u0442\u044c \u043a\u0456\u043b\u044c\u043a\u0456\u0441\u0442\u044c \u043a\u0440\u0430\u0442\u043d\u0443 " +FasovkaFixed + " !", Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent();
        // The raw field text is returned, not the parsed number, so "5." comes back as "5.". The
        // next line replaces an empty field with "0", matching the zero used in validation.
        intent.putExtra("mytext", myeditText.getText().toString());
        if (myeditText.getText().toString().equals("")) {intent.putExtra("mytext", "0");}
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * Digit handlers share one rule. The first press after opening, unless the point came first,
     * clears the old value: with old value "5", pressing 3 then 4 gives "34".
     */
    public void onPress1(View v) {
        EditText myeditText = (EditText) findViewById(R.id.KeysEditText);
        if (JustOpened) {myeditText.setText("");JustOpened = false;}
        myeditText.setText(myeditText.getText().toString()+"1");
    }
    public void onPress2(View v) {
        EditText myeditText = (EditText) findViewById(R.id.KeysEditText);
        if (JustOpened) {myeditText.setText("");JustOpened = false;}
        myeditText.setText(myeditText.getText().toString()+"2");
    }
    public void onPress3(View v) {
        EditText myeditText = (EditText) findViewById(R.id.KeysEditText);
        if (JustOpened) {myeditText.setText("");JustOpened = false;}
        myeditText.setText(myeditText.getText().toString()+"3");
    }
    public void onPress4(View v) {
        EditText myeditText = (EditText) findViewById(R.id.KeysEditText);
        if (JustOpened) {myeditText.setText("");JustOpened = false;}
        myeditText.setText(myeditText.getText().toString()+"4");
    }
    public void onPress5(View v) {
        EditText myeditText = (EditText) findViewById(R.id.KeysEditText);
        if (JustOpened) {myeditText.setText("");JustOpened = false;}
        myeditText.setText(myeditText.getText().toString()+"5");
    }
    public void onPress6(View v) {
        EditText myeditText = (EditText) findViewById(R.id.KeysEditText);
        if (JustOpened) {myeditText.setText("");JustOpened = false;}
        myeditText.setText(myeditText.getText().toString()+"6");
    }
    public void onPress7(View v) {
        EditText myeditText = (EditText) findViewById(R.id.KeysEditText);
        if (JustOpened) {myeditText.setText("");JustOpened = false;}
        myeditText.setText(myeditText.getText().toString()+"7");
    }
    public void onPress8(View v) {
        EditText myeditText = (EditText) findViewById(R.id.KeysEditText);
        if (JustOpened) {myeditText.setText("");JustOpened = false;}
        myeditText.setText(myeditText.getText().toString()+"8");
    }
    public void onPress9(View v) {
        EditText myeditText = (EditText) findViewById(R.id.KeysEditText);
        if (JustOpened) {myeditText.setText("");JustOpened = false;}
        myeditText.setText(myeditText.getText().toString()+"9");
    }
    public void onPress0(View v) {
        EditText myeditText = (EditText) findViewById(R.id.KeysEditText);
        if (JustOpened) {myeditText.setText("");JustOpened = false;}
        myeditText.setText(myeditText.getText().toString()+"0");
    }
    /**
     * Does nothing on an empty field. JustOpened is left unchanged, so with old value "25",
     * pressing C gives "2", and a following 7 still clears the field to give "7".
     */
    public void onPressC(View v) {
        EditText myeditText = (EditText) findViewById(R.id.KeysEditText);
        if (myeditText.getText().length()>0) {
            myeditText.setText(myeditText.getText().toString().substring(0, myeditText.getText().toString().length()-1));
        }
    }
    /**
     * Appends a decimal point, once, after "0" in an empty field. Unlike the digit keys, it does
     * not clear the prefilled value, so "5" becomes "5." and the next digit follows the point.
     */
    public void onPressM(View v) {
      EditText myeditText = (EditText) findViewById(R.id.KeysEditText);
      String text = myeditText.getText().toString();
      if (!text.contains(".")) myeditText.setText((text.equals("") ? "0" : text) + ".");
      // This matters when the prefilled value already has a point. With "2.5", the point key adds
      // nothing, yet the next 7 gives "2.57" instead of replacing the value.
      JustOpened = false;
    }
}

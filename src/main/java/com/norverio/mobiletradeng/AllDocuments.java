/*
 * Shows a tabbed screen in which every tab hosts the Documents activity with the same outlet id
 * and AllDocs flag but a different DocType string. Both values are read from this activity's own
 * launch extras and copied into each tab's intent. The fifth tab depends on a database check: one
 * DocType when questionnaires are allowed, another when they are not. After all tabs are added,
 * the first one is selected and each tab title is recoloured white.
 */
package com.norverio.mobiletradeng;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

public class AllDocuments extends TabActivity {

	/**
	 * Database helper opened in onCreate and used only for the questionnaire check that picks the
	 * fifth tab.
	 */
	private EventsData events;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle myBundle) {
        super.onCreate(myBundle);
        setContentView(R.layout.all_documents);
        
        // With no extras at all, getString throws a NullPointerException that the catch swallows,
        // so id_TT stays null and AllDocs stays true. If extras exist but lack "AllDocs",
        // getBoolean returns false instead.
        Bundle extras = getIntent().getExtras(); 
        String id_TT =null;
        boolean AllDocs=true;
        try{
        	id_TT = extras.getString("Id_TT");
        	AllDocs = extras.getBoolean("AllDocs");
        }
        catch(Exception e){
        	e.printStackTrace();
        }
 
        TabHost tabHost = getTabHost();
        // tab 1
        Intent firstIntent = new Intent(this, Documents.class);
        // Only DocType differs between the tab intents, so Documents can tell the tabs apart by
        // that string alone.
        firstIntent.putExtra("AllDocs",AllDocs);
        firstIntent.putExtra("DocType","1");   
        firstIntent.putExtra("Id_TT",id_TT);
        
        tabHost.addTab( 
            tabHost.newTabSpec("tab1")
            .setIndicator("Замовлення")    
            .setContent(firstIntent)
        );
        // tab 2
        Intent secondIntent = new Intent(this, Documents.class);
        secondIntent.putExtra("AllDocs",AllDocs);
        secondIntent.putExtra("DocType","3");        
        secondIntent.putExtra("Id_TT",id_TT);
        
        tabHost.addTab(
            tabHost.newTabSpec("tab2")
            .setIndicator("Оплати")           
            .setContent(secondIntent)
        );        
        // tab 3
        Intent thirdIntent = new Intent(this, Documents.class);
        thirdIntent.putExtra("AllDocs",AllDocs);
        thirdIntent.putExtra("DocType","4");   
        thirdIntent.putExtra("Id_TT",id_TT);
        
        tabHost.addTab(
            tabHost.newTabSpec("tab3")
            .setIndicator("Повернення")           
            .setContent(thirdIntent)
        );
        
        // tab 4
        Intent forthIntent = new Intent(this, Documents.class);
        forthIntent.putExtra("AllDocs",AllDocs);
        forthIntent.putExtra("DocType","9");
        forthIntent.putExtra("Id_TT",id_TT);
        
        tabHost.addTab(
            tabHost.newTabSpec("tab4")
            .setIndicator("Розхідні")           
            .setContent(forthIntent)
        );
        
        
        events = DataAdapter.ConnectDataBase(this);
		// Exactly one fifth tab is added: DocType "5" with tag "tab6" when allowed, else DocType
		// "2" with tag "tab5". The tab count is five either way, but tags do not follow position.
		if (AdditionalFunctions.QuestionnaireAllowed(events.getReadableDatabase()))
		{        
	        // tab 5
	        Intent fifthIntent = new Intent(this, Documents.class);
	        fifthIntent.putExtra("AllDocs",AllDocs);
	        fifthIntent.putExtra("DocType","5");
	        fifthIntent.putExtra("Id_TT",id_TT);
	        
	        tabHost.addTab(
	            tabHost.newTabSpec("tab6")
	            .setIndicator("Анкети")           
	            .setContent(fifthIntent)
	        );	        
        } else{   
	        // tab 5
	        Intent fifthIntent = new Intent(this, Documents.class);
	        fifthIntent.putExtra("AllDocs",AllDocs);
	        fifthIntent.putExtra("DocType","2");
	        fifthIntent.putExtra("Id_TT",id_TT);
	        
	        tabHost.addTab(
	            tabHost.newTabSpec("tab5")
	            .setIndicator("Сторчеки")           
	            .setContent(fifthIntent)
	        );
        }
        
        // Index 0 is the first tab added, the one with DocType "1".
        tabHost.setCurrentTab(0);
        
        // Read after every addTab call, so it counts all five indicators.
        final int count = tabHost.getTabWidget().getChildCount();        

    	for (int i = 0; i < count; i++)
    		{
    			//tabs text color
       		    TextView textView = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
       			// Assumes each indicator holds a TextView with android.R.id.title, as the default
       			// string indicators do; if none is found, findViewById returns null and
       			// setTextColor throws.
       			textView.setTextColor(Color.parseColor("#FFFFFF"));
    	}
    }

   /**
    * Takes a View so it can serve as a click handler; it only ends this activity.
    */
   public void onClose(View view) {
       finish();
    }

   @Override
	protected void onStop() {
	// Adds nothing beyond the superclass call.
	super.onStop();
	
	}
    
}

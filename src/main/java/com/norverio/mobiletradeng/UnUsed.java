/*
 * Transfers exchange files over a plain socket and imports stock levels from XML into the
 * Nomenklatura table. UploadData and DownloadData each try the first server address and fall back
 * to the second. Each then sends one request line naming the file, streams the file line by line,
 * and returns a status string instead of throwing. UpdateStocks parses the UKT XML file for an
 * exchange id and updates each product's Ostatok inside one database transaction.
 */
package com.norverio.mobiletradeng;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UnUsed {
	
	
	public static String UploadData(Integer IDFileExchange,String servIP, String servIP2)
	{
		InetAddress serverAddr;	
		Socket socket;
		// Any failure resolving or connecting to servIP, not only a timeout, moves on to servIP2
		// on the same port.
		try {
			serverAddr = InetAddress.getByName(servIP);
			socket = new Socket(serverAddr, 13002);
		} catch (Exception e1) {
			try {
				serverAddr = InetAddress.getByName(servIP2);
				socket = new Socket(serverAddr, 13002);
			} catch (Exception e) {
				return EscapeSequence.getString(R.string.NoConnection);
			}
		}
		try {
			String message;
			// For IDFileExchange 7 the request line is ":Upload_7.xml" and the file sent is
			// /mnt/sdcard/Upload_7.xml.
			message = ":Upload_" + IDFileExchange.toString()
					+ ".xml";
			try {
				// Autoflush on println pushes the request line to the socket before out1, a second
				// buffered writer on the same stream, writes any file lines, so the server sees
				// the header first.
				PrintWriter out = new PrintWriter(new BufferedWriter(
						new OutputStreamWriter(socket.getOutputStream())), true);
				out.println(message);
				BufferedWriter out1 = new BufferedWriter(
						new OutputStreamWriter(socket.getOutputStream()));
				String path = "/mnt/sdcard/Upload_"
						+ IDFileExchange.toString() + ".xml";
				File file = new File(path);
				BufferedReader in = new BufferedReader(
						new FileReader(file));
				String sCurrentLink = "";
				while ((sCurrentLink = in.readLine()) != null) {
					out1.write(sCurrentLink);
					out1.newLine();
				}
				out1.flush();
				// Closing out1 closes the socket's output stream, and with it the socket, which
				// ends the data the server reads.
				out1.close();
				
				return "Файл успішно надіслано!!!";
			} catch (Exception e) {
				return EscapeSequence.getString(R.string.TransferError);
			} finally {
				socket.close();
			}
		} catch (Exception e1) {
			return EscapeSequence.getString(R.string.NoConnection);
		}
	}	
	public static String DownloadData(Integer IDFileExchange,String servIP, String servIP2, String prefix)
	{
		InetAddress serverAddr;	
		Socket socket;
		try {
			serverAddr = InetAddress.getByName(servIP);
			socket = new Socket(serverAddr, 13002);
		} catch (Exception e1) {
			try {
				serverAddr = InetAddress.getByName(servIP2);
				socket = new Socket(serverAddr, 13002);
			} catch (Exception e) {
				return EscapeSequence.getString(R.string.NoConnection);
			}
		}
		try {
			String message;
			// The request name also names the local file, so prefix "X_" with id 7 writes the
			// reply to /mnt/sdcard/X_7.xml.
			message = prefix  + IDFileExchange.toString()
					+ ".xml";
			try {
				PrintWriter out = new PrintWriter(new BufferedWriter(
						new OutputStreamWriter(socket.getOutputStream())), true);
				out.println(message);
				BufferedReader in = new BufferedReader(
				        new InputStreamReader(socket.getInputStream()));
				
				File file = new File("/mnt/sdcard/" + message);
				
				if (!file.exists()) {
				      file.createNewFile();
				}

				// FileWriter replaces any earlier content of the file, and the loop ends only when
				// the server closes its side and readLine returns null.
				BufferedWriter out1 = new BufferedWriter(
						new FileWriter(file));
				String sCurrentLink = "";
				// readLine strips line breaks, so each line is written back with one.
				while ((sCurrentLink = in.readLine()) != null) {
					out1.write(sCurrentLink);
					out1.newLine();
				}
				out1.flush();
				out1.close();
				
			} catch (Exception e) {
				return EscapeSequence.getString(R.string.TransferError);
			} finally {
				socket.close();
			}
		} catch (Exception e1) {
			return EscapeSequence.getString(R.string.NoConnection);
		}
		// Reached only when the transfer block completes without an exception.
		return EscapeSequence.getString(R.string.TransferIsOver);
	}
	
	public static boolean UpdateStocks(EventsData events, Integer IDFileExchange, MainActivity ma) {
		try {
		      File fXmlFile = new File(MyApp.context.getFilesDir()+ "/UKT_"
		    		  + IDFileExchange.toString() + ".xml");
		      DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		      DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		      Document doc = dBuilder.parse(fXmlFile);
		      doc.getDocumentElement().normalize();
		      
		      SQLiteDatabase db = events.getWritableDatabase();
		      
		      db.beginTransaction();

		      Toast.makeText(ma, R.string.ImportStocks,
						Toast.LENGTH_SHORT).show();

		      NodeList nList = doc.getElementsByTagName("Nomenklatura");
		      for (int temp = 0; temp < nList.getLength(); temp++) {
		    	  Node nNode = nList.item(temp);
		    	  if (nNode.getNodeType() == Node.ELEMENT_NODE) {
		    		  Element eElement = (Element) nNode;
		    		  // Only the first ID and Ostatok children are read, and an element lacking
		    		  // either throws into the catch below. For example, ID 5 with Ostatok 12 sets
		    		  // Ostatok to "12" on the row with _id "5", and an id with no matching row
		    		  // changes nothing.
		    		  NodeList nID = eElement.getElementsByTagName("ID").item(0).getChildNodes();			 
		    		  NodeList nRest = eElement.getElementsByTagName("Ostatok").item(0).getChildNodes();
		    		  
		    		  ContentValues up = new ContentValues();		    		  
		    		  up.put("Ostatok",nRest.item(0).getNodeValue());
		    		  String id = nID.item(0).getNodeValue();
		    		  db.update("Nomenklatura", up, "_id=?", new String[] {id});	    		 
		    	   }
	    	  }		      
		      // Updates are committed only after every element has been applied.
		      db.setTransactionSuccessful();
		      db.endTransaction();		   
		      Toast.makeText(ma, "Дані про залишки товарів імпортовані!!!",
					Toast.LENGTH_SHORT).show();
		}
		catch (Exception e) {
		      e.printStackTrace();
		      // A failure inside the loop ends the open transaction here, undoing its updates.
		      SQLiteDatabase db = events.getWritableDatabase();
		      if (db.inTransaction()) db.endTransaction();
		      Toast.makeText(ma, e.getLocalizedMessage(),
					Toast.LENGTH_SHORT).show();
		}
		// The result is true even when the import failed, so callers learn of errors only through
		// the toast.
		return true;
	}
}

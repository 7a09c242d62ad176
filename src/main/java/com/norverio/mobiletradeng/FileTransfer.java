/*
 * Static helpers for an Android client that check a device licence over HTTP, derive numeric
 * passwords from the device ID or the current date, and move files between the app's internal
 * files directory and remote servers. Socket transfers connect to a primary host and fall back to
 * a backup host, send one request line, then stream raw bytes until one side closes. FTP transfers
 * use Apache Commons Net in passive binary mode. ZipFile produces the <name>.zip that
 * UploadDataZip sends, and UnZipFile expands a <name><NKT>.zip fetched by DownloadDataZip into
 * <name><NKT>.xml. Uploads report success as a boolean; downloads return a fixed status message
 * for each outcome.
 */
package com.norverio.mobiletradeng;

import android.content.Context;
import android.os.StrictMode;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

/**
 * Holds only static members; its one field, DefaultPort, is used by every socket method whenever
 * the caller passes port 0.
 */
public class FileTransfer {
	
	/**
	 * Returns the Secure.ANDROID_ID setting rather than any telephony value; any exception is
	 * swallowed and yields null, which callers then concatenate into URLs or iterate over.
	 */
	static String getIMEI(Context context) 
	{
	    String ret = null;
	    try {
	        TelephonyManager mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	            	ret=Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);

	    } catch (Exception ex) {
	    }
	    return ret;
	    }
	
	/**
	 * Sends the same query as CheckLicense to the second host. Returns true only when the response
	 * lines, joined with no separators, equal exactly "true"; any other body, including an empty
	 * one, gives false, and IOExceptions reach the caller.
	 */
	public static boolean CheckLicenseDouble(Context context, String NKT) throws IOException
	{
		// Permitting everything in this thread's StrictMode policy lets the blocking HTTP call
		// below run on whichever thread calls this, including the main thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		
		boolean res=true;
		// NKT and the device ID are concatenated into the query without URL encoding, so a null ID
		// is sent as the text "null".
		URL addr = new URL("http", "verify-backup.example",80,"/service/DeviceVerification.php?Login="+NKT+"&IMEI="+getIMEI(context));
		URLConnection con=addr.openConnection();
		con.setDoInput(true);
        con.setAllowUserInteraction(true);
        con.connect();
		StringBuilder sb = new StringBuilder();
		BufferedReader response = new BufferedReader(new InputStreamReader(con.getInputStream()));
		String line=null;
		while ((line=response.readLine()) != null) {
			sb.append(line);
			}
			response.close();
		if (sb.toString().equals("true"))
			{
			res=true;
			}
		else
			{
			res=false;
			}
		return res;
	}
	
	/**
	 * Asks the primary host first. A body of exactly "true" or "false" decides the result
	 * directly; any other body, or any exception during the request, falls back to
	 * CheckLicenseDouble.
	 */
	public static boolean CheckLicense(Context context, String NKT) throws IOException
	{
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		
		boolean res=true;
		try {
		URL addr = new URL("http", "verify.example",80,"/service/DeviceVerification.php?Login="+NKT+"&IMEI="+getIMEI(context));
		URLConnection con=addr.openConnection();
		con.setDoInput(true);
        con.setAllowUserInteraction(true);
        con.connect();
		StringBuilder sb = new StringBuilder();
		BufferedReader response = new BufferedReader(new InputStreamReader(con.getInputStream()));
		String line=null;
		while ((line=response.readLine()) != null) {
			sb.append(line);
			}
			response.close();
		if (sb.toString().equals("true"))
			{
			res=true;
			}
		else if (sb.toString().equals("false"))
			{
			res=false;
			}
			else
			{
				// This call sits inside the try, so if it throws, the catch below calls
				// CheckLicenseDouble a second time.
				res=CheckLicenseDouble(context, NKT);
			}
		} catch (Exception e) {
			// An exception thrown by this fallback is not caught and leaves the method as
			// IOException; for example, an unexpected body with the backup host down contacts the
			// backup twice and then throws.
			res=CheckLicenseDouble(context, NKT);
		}
		return res;
	}
	
	/**
	 * Builds a six-character password from the device ID. It starts at 1, adds the fifth power of
	 * each leading digit, then scales and cuts the decimal text of the double.
	 */
	public static String GetPasswordByIMEI(Context context)
	{
		String StrIMEI=getIMEI(context);
		Integer x=1;
		double pass=1;
		
		try{
		// The loop stops at length-1, so the last character never contributes. A null ID throws at
		// length(), and the outer catch sets the fixed value 172800.
		for(x=1;x<StrIMEI.length();x++)
		{
			
			try {
				// Each decimal digit adds its fifth power (a 9 adds 59049); a non-digit makes
				// parseInt throw and is skipped by the inner catch. For example, "12a" gives
				// 1+1+32=34.
				pass=pass+Math.pow(Integer.parseInt(StrIMEI.substring(x-1, x)), 5);
				 }
				catch(Exception e)
				{}
		}
		}catch(Exception e)
		{pass=172800;}
		// The double's text includes ".0". So 172800 prints as "172800.0" (8 chars) and gives
		// "172800"; 1234 prints as "1234.0" (6 chars), is multiplied by 100, and gives "123400";
		// 34 prints as "34.0", is multiplied by 10000, and gives "340000".
		if(String.valueOf(pass).length()>7)
		{return String.valueOf(pass).substring(0,6);}
		else if(String.valueOf(pass).length()>5)
		{return String.valueOf(pass*100).substring(0,6);}
		else {return String.valueOf(pass*10000).substring(0,6);}
	}
	
	/**
	 * Port used by the socket methods when they are given port 0.
	 */
	private static int DefaultPort=13002;
	
	/**
	 * Derives a numeric code from today's day of month and month and the given KoefQ as
	 * (day+KoefQ)²·(month+KoefQ). For example, on 15 March with KoefQ 2 it returns 17·17·5 =
	 * "1445".
	 */
	public static String GetPasswordForZakaz(int KoefQ)
	{
	SimpleDateFormat sdf=null;
	sdf = new SimpleDateFormat( "dd" );
	int DayNum=Integer.parseInt(sdf.format(Calendar.getInstance().getTime()));
	sdf = new SimpleDateFormat( "MM" );
	int MonthNum=Integer.parseInt(sdf.format(Calendar.getInstance().getTime()));
	int Result;
	// Plain int arithmetic, so a very large KoefQ wraps around instead of failing.
	Result=(DayNum+KoefQ)*(DayNum+KoefQ)*(MonthNum+KoefQ);
	return String.valueOf(Result);
	}
	
	/**
	 * Sends files/<name>.zip over a raw socket. Returns false if neither host accepts the
	 * connection or if any step of the send throws.
	 */
	public static boolean UploadDataZip(String ServerString, String ServerStringBackup, String FileNameSend, int port)
	{
		
		try{
		  int serverPort=port;
		  if(port==0)
		  {serverPort=DefaultPort;}
		  Socket socket=null;
		  // Any failure to resolve or connect to the primary host, not only a timeout, moves on to
		  // the backup host; if that also fails, nothing is sent.
		  try {
			InetAddress serverIP = InetAddress.getByName(ServerString);
			socket = new Socket(serverIP, serverPort);
			} catch (Exception e) {
				try {
					InetAddress serverIP = InetAddress.getByName(ServerStringBackup);
					socket = new Socket(serverIP, serverPort);
					} catch (Exception ef) {  
							ef.printStackTrace();
							return false;
							}
					 }
		  try {
		      // создаем буфер для отправки файла
		      byte[] buffer = new byte[256];
		      String str = ":"+FileNameSend+".zip";
			  // The writer autoflushes, so the header line ":<name>.zip" goes out before the file
			  // bytes that follow on the same socket stream.
			  PrintWriter out = new PrintWriter(new BufferedWriter(
					  new OutputStreamWriter(socket.getOutputStream())),
					     true);
			  out.println(str);
		      OutputStream os = socket.getOutputStream();
		      FileInputStream fis = new FileInputStream(MyApp.context.getFilesDir()+"/"+FileNameSend+".zip");
		      BufferedInputStream bis = new BufferedInputStream(fis, 256);
		      BufferedOutputStream bos = new BufferedOutputStream(os, 256);
		      // считываем все байты
		      int count;
		      // No length is sent, so the receiver can only detect the end of the file when the
		      // stream is closed.
		      while ((count = bis.read(buffer, 0, 256)) != -1) {
		        // отправляем все байты
		        bos.write(buffer, 0, count);
		      }
		      bos.flush();
		      os.flush();
		      // After flushing, waits three seconds before closing the output stream.
		      Thread.sleep(3000);
		      os.close();
		    }  catch (Exception e) {
					e.printStackTrace();
					return false;
              }
		  finally{
			  // Runs on both the success path and the early-return path. An IOException from close
			  // is caught by the outer catch and turns the result into false.
			  socket.close(); 
		  }
		}catch(Exception e)
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Uploads files/<FileNameSend> to FilePath on an FTP server. Returns true only when storeFile
	 * reports success. A non-numeric port throws NumberFormatException, which the outer catch
	 * turns into false.
	 */
	public static boolean UploadDataFTP(String FTPString, String FTPUser, String FTPPassword, String FileNameSend , String FilePath, String FTPPort)
	{
	try{
	
		FTPClient ftpcl = new FTPClient();

		try {
			ftpcl.connect(FTPString, Integer.parseInt(FTPPort));
			ftpcl.login(FTPUser, FTPPassword);
			ftpcl.enterLocalPassiveMode();
			ftpcl.setFileType(FTP.BINARY_FILE_TYPE);

			InputStream finput;
			finput = new FileInputStream(MyApp.context.getFilesDir()+"/"+FileNameSend);

			int reply;
			reply=ftpcl.cwd(FilePath+"");
			// A 550 reply means the server could not enter the directory, so the method tries to
			// create it. If creation fails, that surfaces as storeFile returning false.
			if(reply==550)// to check whether directory exists or not if not create one
				ftpcl.makeDirectory(FilePath+"");
			// FilePath is joined directly to the name, so it must end with a separator: "/in/" +
			// "a.zip" gives "/in/a.zip".
			boolean stored = ftpcl.storeFile(FilePath+"" + FileNameSend, finput);
			finput.close();

			// Logout and disconnect happen before the result is checked, so the session is closed
			// whichever way storeFile went.
			ftpcl.logout();
			ftpcl.disconnect();
			if (!stored)
				return false;
				
		} catch (SocketException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
	} catch (Exception e) 
		{
		  return false;
        }
	return true;
	}
	
	/**
	 * Requests "<FileNameGet><NKTNumber>.zip" over a socket and saves the reply to the files
	 * directory under the same name. Returns one of several fixed status messages.
	 */
	public static String DownloadDataZip(Integer NKTNumber, String ServerString, String ServerStringBackup, String FileNameGet, int port)
	{
		try{
		  int serverPort=port;
		  if(port==0)
		  {serverPort=DefaultPort;}
		  Socket socket=null;
		  try {
			InetAddress serverIP = InetAddress.getByName(ServerString);
			socket = new Socket(serverIP, serverPort);
			} 
		  catch (Exception e) {
					// Unlike the upload, a failure here is not caught locally; it goes to the
					// outer catch, which returns the no-connection message.
					InetAddress serverIP = InetAddress.getByName(ServerStringBackup);
					socket = new Socket(serverIP, serverPort);
					 }
		  try {
		      String str = FileNameGet+NKTNumber.toString()+".zip";
			  PrintWriter out = new PrintWriter(new BufferedWriter(
					  new OutputStreamWriter(socket.getOutputStream())),
					     true);
			  out.println(str);
		      // буфер для входящих данных
		      InputStream is = socket.getInputStream();
		      // создаем файл
		      if(!new File(MyApp.context.getFilesDir()+"/"+FileNameGet+NKTNumber.toString()+".zip").exists())
		      {
		         // If the file cannot be created, the method returns early. Otherwise
		         // FileOutputStream truncates any previous copy of the file.
		         if(!new File(MyApp.context.getFilesDir()+"/"+FileNameGet+NKTNumber.toString()+".zip").createNewFile())
		         {return "Немає карти памяті!!!";}
		       }
		      OutputStream fos = new FileOutputStream(MyApp.context.getFilesDir()+"/"+FileNameGet+NKTNumber.toString()+".zip");
		      int oneByte=0;
		      Thread.sleep(3000);
		      // If no bytes have arrived after three seconds, the method returns the
		      // server-unavailable message, leaving the local zip empty. The finally block then
		      // closes the socket again.
		      if(is.available()==0)
		      {
		    	  fos.flush();
		    	  fos.close();
		    	  socket.close();
		    	  return "Сервер не доступний, спробуйте через декілька секунд!!!"; 
		      }
		      
		      // Copies one byte at a time until the server closes the connection.
		      while( (oneByte = is.read()) != -1)
		      {
		      fos.write(oneByte);
		      }
		      fos.flush();
		      fos.close();
		    }  catch (Exception e) {
		    	return "Помилка при передаванні даних!!!";
              }
		  finally{
			  socket.close(); 
		  }
		}catch(Exception e)
		{
			return "Підключення до сервера відсутнє!!!";
		}
		return "Завантаження завершено!!!";
	}
	
	/**
	 * Same exchange as DownloadDataZip, but waits seven seconds for the first bytes instead of
	 * three.
	 */
	public static String DownloadDataZipW(Integer NKTNumber, String ServerString, String ServerStringBackup, String FileNameGet, int port)
	{
		try{
		  int serverPort=port;
		  if(port==0)
		  {serverPort=DefaultPort;}
		  Socket socket=null;
		  try {
			InetAddress serverIP = InetAddress.getByName(ServerString);
			socket = new Socket(serverIP, serverPort);
			} 
		  catch (Exception e) {
					InetAddress serverIP = InetAddress.getByName(ServerStringBackup);
					socket = new Socket(serverIP, serverPort);
					 }
		  try {
		      String str = FileNameGet+NKTNumber.toString()+".zip";
			  PrintWriter out = new PrintWriter(new BufferedWriter(
					  new OutputStreamWriter(socket.getOutputStream())),
					     true);
			  out.println(str);
		      // буфер для входящих данных
		      InputStream is = socket.getInputStream();
		      // создаем файл
		      if(!new File(MyApp.context.getFilesDir()+"/"+FileNameGet+NKTNumber.toString()+".zip").exists())
		      {
		         if(!new File(MyApp.context.getFilesDir()+"/"+FileNameGet+NKTNumber.toString()+".zip").createNewFile())
		         {return "Немає карти памяті!!!";}
		       }
		      OutputStream fos = new FileOutputStream(MyApp.context.getFilesDir()+"/"+FileNameGet+NKTNumber.toString()+".zip");
		      int oneByte=0;
		      Thread.sleep(7000);
		      if(is.available()==0)
		      {
		    	  fos.flush();
		    	  fos.close();
		    	  socket.close();
		    	  return "Сервер не доступний, спробуйте через декілька секунд!!!";
  
		      }
		      
		      while( (oneByte = is.read()) != -1)
		      {
		        fos.write(oneByte);
		      }
		      fos.flush();
		      fos.close();
		      
		    }  catch (Exception e) {
		    	
		    	return "Помилка при передаванні даних!!!";
              }
		  finally{
			  socket.close(); 
		  }
		}catch(Exception e)
		{
			return "Підключення до сервера відсутнє!!!";
		}
		return "Завантаження завершено!!!";
	}
	
	/**
	 * Fetches /MobileTrade/out/<FileNameGet><NKTNumber>.xml over FTP into the files directory.
	 * Each failure kind maps to its own message.
	 */
	public static String DownloadDataFTP(Context context, Integer NKTNumber, String FTPString, String FTPUser, String FTPPassword, String FileNameGet, String FTPPort)
	{
			FTPClient ftpc = new FTPClient();
			try {
				// A non-numeric port throws NumberFormatException out of this method, because only
				// SocketException and IOException are caught.
				ftpc.connect(FTPString, Integer.parseInt(FTPPort));
				ftpc.login(FTPUser, FTPPassword);
				ftpc.enterLocalPassiveMode();
				ftpc.setFileType(FTP.BINARY_FILE_TYPE);
				
				String remoteFileName = FileNameGet+NKTNumber.toString()+".xml";
				
				File localFile = new File(context.getFilesDir()+"/"+remoteFileName);
				if (!localFile.exists())
				{
					boolean bl = localFile.createNewFile();

					if (bl == false)
					{return "Немає карти памяті!!!";}
				}
				 OutputStream os = new FileOutputStream (MyApp.context.getFilesDir()+"/"+remoteFileName);

				// The local stream is closed before the result is checked, so a failed retrieve
				// can still leave a truncated or empty local file.
				boolean retrieved = ftpc.retrieveFile("/MobileTrade/out/"+remoteFileName, os);
				os.close();

			ftpc.logout();
			ftpc.disconnect();
			if (!retrieved)
				return "Помилка під час завантаження";
			
			} catch (SocketException e) {
				e.printStackTrace();
				return "Помилка при передаванні даних!!!";
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return "Немає прав на запис файлів!!!";
			} catch (IOException e) {
				e.printStackTrace();
				return "Підключення до сервера відсутнє!!!";
			}
			
			return "Завантаження завершено!!!";
	}
	
	/**
	 * Downloads every entry of the remote folder /MobileTrade/out/<FileNameGet><NKTNumber> into
	 * files<FilePath>, deleting each remote file once it has been retrieved.
	 */
	public static String DownloadFolderDataFTP(Integer NKTNumber, String FTPString, String FTPUser, String FTPPassword, String FileNameGet, String FTPPort, String FilePath)
	{
			FTPClient ftpc = new FTPClient();
			// Set before connecting, so names in the listing are decoded as UTF-8.
			ftpc.setControlEncoding("UTF-8");
			try {
				ftpc.connect(FTPString, Integer.parseInt(FTPPort));
				ftpc.login(FTPUser, FTPPassword);
				ftpc.enterLocalPassiveMode();
				ftpc.setFileType(FTP.BINARY_FILE_TYPE);
				// FilePath is appended to the files directory without a separator, so it needs a
				// leading "/".
				if(!new File(MyApp.context.getFilesDir()+FilePath).exists())
				{new File(MyApp.context.getFilesDir()+FilePath).mkdirs();}
				
				String remoteFileName = FileNameGet+NKTNumber.toString();

				FTPFile[] files = ftpc.listFiles("/MobileTrade/out/"+remoteFileName);

				File targetDir = new File(MyApp.context.getFilesDir()+FilePath);
				// The trailing separator stops a sibling directory that shares the prefix, such as
				// "dir2" next to "dir", from passing the check below.
				String targetDirPath = targetDir.getCanonicalPath()+File.separator;

				for(FTPFile ftpFile : files)
				{
					String filename=ftpFile.getName();
					File targetFile = new File(targetDir, filename);
					// Skips any name whose canonical path falls outside the target directory.
					// "../x" resolves to the parent, and "." or ".." resolve to the directory
					// itself or its parent, which lack the trailing separator, so all of these are
					// skipped.
					if(!targetFile.getCanonicalPath().startsWith(targetDirPath))
					{continue;}
					OutputStream os = new FileOutputStream (targetFile);
					// A remote file is deleted only after a successful retrieve, so one that
					// failed stays on the server for a later run.
					if (ftpc.retrieveFile("/MobileTrade/out/"+remoteFileName+"/"+filename, os))
						ftpc.deleteFile("/MobileTrade/out/"+remoteFileName+"/"+filename);
					os.close();
				}
				 

			ftpc.logout();
			ftpc.disconnect();
			} catch (SocketException e) {
				e.printStackTrace();
				return "Помилка при передаванні даних!!!";
			} catch (IOException e) {
				e.printStackTrace();
				return "Підключення до сервера відсутнє!!!";
			}

			return "Завантаження завершено!!!";
	}
	
	/**
	 * Requests "<NKTNumber>/<FileNameGet>" (for example "12/a.jpg") and saves the reply as
	 * files/MobileTrade/Catalog/<FileNameGet>, with the same three-second empty check as
	 * DownloadDataZip.
	 */
	public static String DownloadDataPicture(Integer NKTNumber, String ServerString, String ServerStringBackup, String FileNameGet, int port)
	{
		try{
		  int serverPort=port;
		  if(port==0)
		  {serverPort=DefaultPort;}
		  Socket socket=null;
		  try {
			InetAddress serverIP = InetAddress.getByName(ServerString);
			socket = new Socket(serverIP, serverPort);
			} 
		  catch (Exception e) {
					InetAddress serverIP = InetAddress.getByName(ServerStringBackup);
					socket = new Socket(serverIP, serverPort);
					 }
		  try {

		      String str = NKTNumber+"/"+FileNameGet;
			  PrintWriter out = new PrintWriter(new BufferedWriter(
					  new OutputStreamWriter(socket.getOutputStream())),
					     true);
		      out.println(str);
		      InputStream is = socket.getInputStream();
		      // The Catalog directory is not created here. If it is missing, createNewFile throws,
		      // and the method returns the transfer-error message.
		      if(!new File(MyApp.context.getFilesDir()+"/MobileTrade/Catalog",FileNameGet).exists())
		      {
		         if(!new File(MyApp.context.getFilesDir()+"/MobileTrade/Catalog",FileNameGet).createNewFile())
		         {return "Немає карти памяті!!!";}
		       }
		      OutputStream fos = new FileOutputStream(MyApp.context.getFilesDir()+"/MobileTrade/Catalog/"+FileNameGet);
		      int oneByte=0;
		      Thread.sleep(3000);
		      if(is.available()==0)
		      {
		    	  fos.flush();
		    	  fos.close();
		    	  socket.close();
		    	  return "Сервер не доступний, спробуйте через декілька секунд!!!"; 
		      }
		      
		      while( (oneByte = is.read()) != -1)
		      {
		      fos.write(oneByte);
		      }
		      fos.flush();
		      fos.close();
		    }  catch (Exception e) {
		    	return "Помилка при передаванні даних!!!";
              }
		  finally{
			  socket.close(); 
		  }
		}catch(Exception e)
		{
			return "Підключення до сервера відсутнє!!!";
		}
		return "Завантаження завершено!!!";
	}
	
	/**
	 * Sends the bare FileNameGet and saves the reply into the Catalog directory. There is no wait
	 * or empty check, so read blocks until data arrives or the server closes.
	 */
	public static String DownloadDataPictureList(Integer NKTNumber, String ServerString, String ServerStringBackup, String FileNameGet, int port)
	{
		try{
		  int serverPort=port;
		  if(port==0)
		  {serverPort=DefaultPort;}
		  Socket socket=null;
		  try {
			InetAddress serverIP = InetAddress.getByName(ServerString);
			socket = new Socket(serverIP, serverPort);
			} 
		  catch (Exception e) {
					InetAddress serverIP = InetAddress.getByName(ServerStringBackup);
					socket = new Socket(serverIP, serverPort);
					 }
		  try {
		      String str = FileNameGet;
			  PrintWriter out = new PrintWriter(new BufferedWriter(
					  new OutputStreamWriter(socket.getOutputStream())),
					     true);
			  out.println(str);
		      // буфер для входящих данных
		      InputStream is = socket.getInputStream();
		      // создаем файл
		      if(!new File(MyApp.context.getFilesDir()+"/MobileTrade/Catalog",FileNameGet).exists())
		      {
		         if(!new File(MyApp.context.getFilesDir()+"/MobileTrade/Catalog",FileNameGet).createNewFile())
		         {return "Немає карти памяті!!!";}
		       }
		      OutputStream fos = new FileOutputStream(MyApp.context.getFilesDir()+"/MobileTrade/Catalog/"+FileNameGet);
		      
		      int oneByte=0;
		      
		      while( (oneByte = is.read()) != -1)
		      {
		      fos.write(oneByte);
		      }
		      fos.flush();
		      fos.close();
		    }  catch (Exception e) {
		    	return "Помилка при передаванні даних!!!";
              }
		  finally{
			  socket.close(); 
		  }
		}catch(Exception e)
		{
			return "Підключення до сервера відсутнє!!!";
		}
		return "Завантаження завершено!!!";
	}
	
	// markup characters and unsupported symbols are dropped
	public static String xmlEscapeText(String t) {
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < t.length(); i++){
	        char c = t.charAt(i);
	        switch(c){
	        case '<': sb.append(""); break;
	        case '>': sb.append(""); break;
	        case '\"': sb.append(""); break;
	        case '&': sb.append(""); break;
	        case '\'': sb.append(""); break;
	        default:
	              // Characters from 0x0406 through 0x0457 are kept even though they are at or
	              // above 0x7f. For example, "a<b\t`c" becomes "abc". A null t throws, and an
	              // empty t gives "".
	              if((c < 0x20 || c >= 0x7f || c=='`') && !(c >= 0x0406 && c<=0x0457))
	            		  {
	                                 sb.append("");
	                         }
	                 else{
	                         sb.append(c);
	                 }
	        }
	}
	return sb.toString();

	}
	
	/**
	 * Fetches /MobileTrade/out/MobileTradeAE.apk into the files directory. Result handling matches
	 * DownloadDataFTP, except that a missing-file error falls under the IOException message.
	 */
	public static String DownloadUpdate(Integer NKTNumber, String FTPString, String FTPUser, String FTPPassword, String FileNameGet, String FTPPort)
	{
			FTPClient ftpc = new FTPClient();
			try {
				ftpc.connect(FTPString, Integer.parseInt(FTPPort));
				ftpc.login(FTPUser, FTPPassword);
				ftpc.enterLocalPassiveMode();
				ftpc.setFileType(FTP.BINARY_FILE_TYPE);
				
				String remoteFileName = "MobileTradeAE.apk";
				
				File localFile = new File(MyApp.context.getFilesDir()+"/"+remoteFileName);
				if (!localFile.exists())
				{
					boolean bl = localFile.createNewFile();

					if (bl == false)
					{return "Немає карти памяті!!!";}
				}
				 OutputStream os = new FileOutputStream (MyApp.context.getFilesDir()+"/"+remoteFileName);

				boolean retrieved = ftpc.retrieveFile("/MobileTrade/out/"+remoteFileName, os);
				os.close();

			ftpc.logout();
			ftpc.disconnect();
			if (!retrieved)
				return "Помилка під час завантаження";
			
			} catch (SocketException e) {
				e.printStackTrace();
				return "Помилка при передаванні даних!!!";
			} catch (IOException e) {
				e.printStackTrace();
				return "Підключення до сервера відсутнє!!!";
			}
			
			return "Завантаження завершено!!!";
	}
	
	/**
	 * Writes the bundled raw resource dkt (when DemoNKT is true) or nkt to files/NKT_999.xml,
	 * overwriting any earlier copy.
	 */
	public static String DownloadDataDemo(MainActivity ma, Boolean DemoNKT)
	{
		File docusIDFile = new File(MyApp.context.getFilesDir()+"/NKT_999.xml");
		try {
			if (!docusIDFile.exists())
			{
				boolean bl = docusIDFile.createNewFile();

				if (bl == false)
				{return "Нет карты памяти!!!";}
			}
			  BufferedWriter writer = new BufferedWriter(new FileWriter(docusIDFile));
			  InputStream is;
			  // A null DemoNKT throws on unboxing; the catch turns that into the error message.
			  if(DemoNKT)
			  {
				is = ma.getResources().openRawResource(R.raw.dkt);
			  }
			  else
			  {
				  is = ma.getResources().openRawResource(R.raw.nkt);
				  
			  }
		      InputStreamReader isr = new InputStreamReader(is);
		      BufferedReader br = new BufferedReader(isr);
		      String line = null;
		      // Copying line by line replaces the original line endings with the platform
		      // separator and always ends the file with a newline.
		      while((line = br.readLine()) != null) {
		        writer.write(line);
		        writer.newLine();
		      }
		      writer.close();
			} catch (Exception e) 
					{
						return "Немає карти памяті!!!";
					} 
			
			return "Завантаження завершено!!!";
	}
	
	/**
	 * Expands files/<FileNameGet><NKTNumber>.zip into files/<FileNameGet><NKTNumber>.xml and then
	 * deletes the zip. Errors are only printed.
	 */
	public static void UnZipFile(String FileNameGet, Integer NKTNumber)
	{
		try {
		      BufferedOutputStream dest = null;
		      FileInputStream fis = new FileInputStream(MyApp.context.getFilesDir()+"/"+FileNameGet+NKTNumber.toString()+".zip");
		      ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
		      while(zis.getNextEntry() != null) {
		      int count;
		      byte data[] = new byte[2048];
		      // write the files to the disk
		      FileOutputStream fos = new FileOutputStream(MyApp.context.getFilesDir()+"/"+FileNameGet+NKTNumber.toString()+".xml");
		      dest = new BufferedOutputStream(fos, 2048);
		      while ((count = zis.read(data, 0, 2048)) != -1) {
		         dest.write(data, 0, count);
		      }
		      dest.flush();
		      dest.close();
		      }
		      zis.close();
		      // The delete is reached only when extraction finished without an exception, so a
		      // broken zip stays in place.
		      File mDatafileData =new File(MyApp.context.getFilesDir()+"/"+FileNameGet+NKTNumber.toString()+".zip");
  	    	  mDatafileData.delete();
		   } catch(Exception e) 
		   {
		      e.printStackTrace();
		   }
	}
	
	/**
	 * Compresses files/<FileNameSend><ZipFileFormat> into files/<FileNameSend>.zip; an empty
	 * format means ".xml", so ("order", "") reads order.xml and writes order.zip.
	 */
	public static void ZipFile(String FileNameSend, String ZipFileFormat)
	{
		try
        {
			if(ZipFileFormat.equals(""))
				{ZipFileFormat=".xml";}
            FileOutputStream fos = new FileOutputStream(MyApp.context.getFilesDir()+"/"+FileNameSend+".zip");
            ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(fos));
            byte[] buffer = new byte[2048];
            FileInputStream fis = new FileInputStream(MyApp.context.getFilesDir()+"/"+FileNameSend+ZipFileFormat);
            BufferedInputStream origin = new BufferedInputStream(fis, 2048);
            // The entry is named with the file's full absolute path, not just the file name.
            ZipEntry entry = new ZipEntry(MyApp.context.getFilesDir()+"/"+FileNameSend+ZipFileFormat);
            zos.putNextEntry(entry);
            int count;
            while ((count = origin.read(buffer, 0, 2048)) != -1) {
               zos.write(buffer, 0, count);
            }
            origin.close();
            // Closing the zip stream finishes the entry and writes the zip directory; without this
            // call the archive would be incomplete.
            zos.close();
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
	}

}

package app.files;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import app.util.PathUtils;

import java.io.File;
import java.util.ArrayList;

// AndroidManifest.xml の FileProvider のエントリの authorities の値が引数の authority と一致していること

public class ShareUtils {
	
	/**
	 * File のインスタンスに対するファイルアクセス用の Uri を取得します。
	 * file が存在するかどうかはチェックしません。
	 * @param context Context
	 * @param file File
	 * @param authority FileProvider の authority
	 * @return ファイルアクセス用の Uri。Android 7.0 以上では FileProvider の Uri。
	 */
	public static Uri getFileUri(Context context, @NonNull File file, String authority) {
		// Android 7.0 以上では、ローカルファイルアクセスのスキーム file: が使用できなく
		// 正当な FileProvider のコンテントプロバイダによる方法を使う必要があるので
		// 7.0より前とそれ以後で処理を分けます。
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			// Below Android 7.0 a plain file: Uri is returned and authority is ignored, so a wrong
			// authority only shows up on newer devices.
			return Uri.fromFile(file);
		}
		else {
			// Android 7.0 以上の場合
			return FileProvider.getUriForFile(context, authority, file);
		}
	}
	
	/**
	 * File オブジェクトに対する MIME タイプを決定します。
	 * @param file File
	 * @return file オブジェクトに対する MIME タイプの文字列。
	 * 未定の場合、"*\/*"を返します。
	 */
	public static String getMimeType(File file) {
		// Only the name is passed, so the MIME type comes from the extension alone and the file's
		// contents are never read.
		return getMimeTypeForName(file.getName(), File.separatorChar);
	}

	/**
	 * 名前に対する MIME タイプを決定します。
	 * @param name 名前。pathName でもかまいません。
	 * @param pathSeparator 名前に含まれるパスセパレータの文字。
	 * @return name に対する MIME タイプの文字列。
	 * 未定の場合、"*\/*"を返します。
	 */
	public static String getMimeTypeForName(String name, char pathSeparator)
	{
		if (name == null) throw new IllegalArgumentException();
		String e = PathUtils.getExtension(name, pathSeparator);
		String mimetype = MimeTypeMap.getSingleton()
										.getMimeTypeFromExtension(e);
		if( mimetype == null || mimetype.length() == 0 ) {
			mimetype = "*/*";
		}
		return mimetype;
	}
	
	/**
	 * ファイルに対して共有動作を行う。
	 * ファイルがない場合にはテキストで共有動作を行う。
	 * @param context Context
	 * @param authority FileProvider の authority
	 * @param files 送信するファイルの配列。 nullでもよい
	 * @param subject 件名などのタイトル文字列。nullでもよい。
	 * @param text 本文などの内容文字列。nullでもよい。
	 */
	public static void shareFiles(Context context, String authority, File[] files, 
			String subject, String text ) {
		Intent intent = new Intent();
		if( files==null || files.length==0 ) {
			intent.setAction(Intent.ACTION_SEND);
			intent.setType("text/plain");
		}
		else if( files.length==1 ) {
			File file = files[0];
			intent.setAction(Intent.ACTION_SEND);
			String mimetype = getMimeType(file);
			intent.setType(mimetype);
			Uri uri = getFileUri(context, file, authority);
			if( uri != null )
				intent.putExtra(Intent.EXTRA_STREAM, uri);
		}
		else {
			intent.setAction(Intent.ACTION_SEND_MULTIPLE);
			intent.setType("*/*");
			ArrayList<Uri> us = new ArrayList<Uri>();
			for( File file : files ) {
				Uri uri = getFileUri(context, file, authority);
				if( uri != null ) us.add(uri);
			}
			// One collected Uri goes in as a single extra, more than one as a list, and none adds
			// no stream extra.
			if( us.size()>0 ) {
				if( us.size()==1 ) {
					Uri uri = us.get(0);
					intent.putExtra(Intent.EXTRA_STREAM, uri);
				}
				else {
					intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, us);
				}
			}
		}
		// Receivers can only open the FileProvider content: Uris with these grants, so they are
		// added whenever files were passed.
		if( files!=null && files.length!=0 )
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		if( subject != null )
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		if( text != null )
			intent.putExtra(Intent.EXTRA_TEXT, text);
		// If no app handles the intent, the exception is only logged and the caller is not told.
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
		return;
	}
	
	/**
	 * ACTION_VIEW の動作を行う。
	 * @param context 起動元の Context
	 * @param authority FileProvider の authority
	 * @param uri インテントに設定する Uri
	 * @param type Uri のメディアタイプ。 null でもよい。
	 */
	public static void viewUri(Context context, String authority,
			@NonNull Uri uri, String type) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, type);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * ファイルに対してACTION_VIEW の動作を行う。
	 * ファイルの Uri を決定することから始める。
	 * @param context 起動元の Context
	 * @param authority FileProvider の authority
	 * @param file インテントに使用する ローカルファイル。
	 */
	public static void viewFile(Context context, String authority,
			@NonNull File file) {
		String type = getMimeType(file);
		viewFileWithType(context, authority, file, type);
	}

	/**
	 * ファイルに対してACTION_VIEW の動作を行う。
	 * ファイルの Uri を決定することから始める。
	 * @param context 起動元の Context
	 * @param authority FileProvider の authority
	 * @param file インテントに使用する ローカルファイル。
	 * @param type Uri のメディアタイプ。 nullでもよい。
	 */
	public static void viewFileWithType(Context context, String authority,
			@NonNull File file, String type) {
		Uri fileUri = getFileUri(context, file, authority);
		// Nothing is started when no Uri could be made.
		if (fileUri == null) return;
		viewUri(context, authority, fileUri, type);
	}

}

package app.data;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import app.files.StorageDirs;
import jp.gr.java_conf.yamato.android.timetable.data.IAppData;
import jp.gr.java_conf.yamato.android.timetable.data.IXmlReader;
import jp.gr.java_conf.yamato.android.timetable.data.IXmlWriter;

/**
 * AppData storage.
 */
public class AppDataStorage {

    /**
     * Get file for importing legacy data.
     * @param context Context
     * @return File migration file;
     */
    public static File getMigrationFile(Context context) {
        // Null when no temp dir is available.
        File d = StorageDirs.getTmpDir(context);
        if (d != null) {
            return new File(d, "migration-data.xml");
        }
        return null;
    }

    /**
     * Get file for exporting backup data.
     * @return File backup file;
     */
    public static File getBackupFile() {
        File d = getAppDataDir();
        if (d != null) {
            return new File(d, "backup.xml");
        }
        return null;
    }

    /**
     * Get Appdata dir in external storage area.
     * @return File dir.
     */
    public static File getAppDataDir() {
        // Null when the external storage root is unavailable; getBackupFile passes that null on.
        File d = StorageDirs.getExternalStorageRoot();
        if (d != null) {
            return new File(d, "example.android.timetable");
        }
        return null;
    }

    /**
     * Get backup XML file in internal storage area.
     * @param context Context
     * @return File backup file
     */
    public static File getInternalBackupFile(Context context) {
        return StorageDirs.getTimetableFile(context, "backup.xml");
    }

    /**
     * Reads from an XML file.
     * @param context Context
     * @param data Output AppData instance.
     * @return boolean true for success
     */
    public synchronized static boolean readXmlFile(Context context, File fileXML, IAppData data) {
        // A null or missing file falls back to backup.xml; false is returned only when neither
        // exists.
        if (fileXML == null || (!fileXML.exists())) {
            /* Use backup file instead */
            fileXML = getBackupFile();
            if (fileXML == null || !fileXML.exists()) {
                return false;
            }
        }
        InputStream i = null;
        boolean readResult = false;
        try {
            i = new FileInputStream(fileXML);
            // Exceptions from opening or reading give false; the stream is closed in every case.
            readResult = readXmlStream(context, i, data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (i != null) {
                try {
                    i.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return readResult;
    }

    /**
     * Reads from an XML file.
     * @param data Output IAppData instance.
     * @return boolean true for success
     */
    public synchronized static boolean readXmlStream(Context context, InputStream input,
                                                     IAppData data) {
        boolean res = false;
        try {
            // Reader exceptions become false; data may already be partly filled when that happens.
            res = IXmlReader.readXml(input, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Reads from a serialized file.
     * @param context Context
     * @param fileName file name
     * @return a serialized instance or null on error
     */
    public synchronized static Object readSerialized(Context context, String fileName) {
        InputStream in = null;
        ObjectInputStream oin = null;
        Object obj = null;
        try {
            // A missing file, bad format or unknown class all give null, so callers cannot tell
            // absence from corruption.
            in = context.openFileInput(fileName);
            oin = new ObjectInputStream(in);
            obj = oin.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (oin != null) {
                try {
                    oin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    /* A stream that failed to close yields no object */
                    obj = null;
                }
            } else if (in != null) {
                // The object stream could not read the header: the file is closed on its own.
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return obj;
    }

    /**
     * Write to an XML file.
     * @param context Context
     * @param fileXML XML file
     * @param data Data to be written.
     * @return boolean true for success
     */
    public synchronized static boolean writeXmlFile(Context context, File fileXML, IAppData data) {
        /* Save into temp file (once) */
        File tmpFile = StorageDirs.createTempFile(context, "backup.tmp");
        if (fileXML == null || tmpFile == null) {
            return false;
        }
        boolean rc = false;
        FileOutputStream tmpOut = null;
        boolean writeRes = false;
        try {
            // Writing goes to the temp file, so a failure midway leaves fileXML as it was.
            tmpOut = new FileOutputStream(tmpFile);
            writeRes = writeXmlStream(context, tmpOut, data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (tmpOut != null) {
                try {
                    tmpOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed close counts as a failed write, so the temp file is never renamed
                    // over fileXML.
                    writeRes = false;
                }
            }
        }
        /* Rename the temp file into real one */
        if (writeRes) {
            // If the rename fails and fileXML exists, it is deleted and the rename tried once
            // more. If fileXML does not exist, false is returned and the temp file remains.
            if (!tmpFile.renameTo(fileXML)) {
                if (fileXML.exists()) {
                    fileXML.delete();
                    if (tmpFile.renameTo(fileXML)) {
                        rc = true;
                    }
                }
            } else {
                rc = true;
            }
        }
        return rc;
    }

    /**
     * Write to an XML file.
     * @param context Context
     * @param data Data to be written.
     * @return boolean true for success
     */
    public synchronized static boolean writeXmlStream(Context context, OutputStream stream,
                                                      IAppData data) {
        boolean res = false;
        try {
            res = IXmlWriter.writeXml(stream, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Write to a serialized file.
     * @param context Context
     * @param fileName file name
     * @param obj Object to be serialized
     * @return true for success
     */
    public synchronized static boolean writeSerialized(Context context, String fileName, Object obj) {
        /* Save into temp file */
        String tmpFileName = fileName + ".tmp";
        {
            ObjectOutputStream dataOut = null;
            try {
                dataOut = new ObjectOutputStream(context.openFileOutput(tmpFileName,
                        Context.MODE_PRIVATE));
                dataOut.writeObject(obj);
            } catch (Exception e) {
                e.printStackTrace();
                // Returning here skips the rename, so the existing file keeps its old content.
                return false;
            } finally {
                if (dataOut != null) {
                    try {
                        dataOut.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        /* Rename the temp file */
        {
            File file = context.getFileStreamPath(fileName);
            File tmpFile = context.getFileStreamPath(tmpFileName);
            if (file.exists()) {
                // The old file is removed before the rename; if the rename then fails, only the
                // .tmp file holds the data and false is returned.
                if (!file.delete()) {
                    return false;
                }
            }
            if (!tmpFile.renameTo(file)) {
                return false;
            }
        }
        return true;
    }
}

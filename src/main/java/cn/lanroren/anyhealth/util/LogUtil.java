package cn.lanroren.anyhealth.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class LogUtil {
    /**
     * Appends info plus CRLF to LANROREN/Log/Anyhealth.txt on external storage, creating folders and
     * file first. Bytes use the platform default charset, and IO errors are only printed.
     */
    public static void writeLog(String info){
        File file=null;
        File dir=null;
        try {
            String path= Environment.getExternalStorageDirectory().getPath()+File.separator+"LANROREN"+File.separator+"Log"+File.separator+"Anyhealth.txt";
            String dirPath=path.substring(0, path.lastIndexOf(File.separator));
            String fileName=path.substring(path.lastIndexOf(File.separator)+1);
            dir=new File(dirPath);
            if(!dir.exists()) dir.mkdirs();
            file=new File(dir, fileName);
            if(!file.exists()) file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file,true);
            try {
                info += "\r\n";
                fos.write(info.getBytes());
            } finally {
                fos.close();
            }
        } catch (IOException e){
            e.printStackTrace();
        }
    }
}

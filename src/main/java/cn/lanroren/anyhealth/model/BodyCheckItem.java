/*
 * Plain mutable bean holding two int fields, ID and Seq, and two String fields, LocalFile and
 * MediaID, each stored and returned unchanged by its setter and getter.
 */
package cn.lanroren.anyhealth.model;

public class BodyCheckItem {
    private int ID;
    private int Seq;
    private String LocalFile;
    private String MediaID;

    public int getID() {
        return ID;
    }

    public String getLocalFile() {
        return LocalFile;
    }

    public String getMediaID() {
        return MediaID;
    }

    public int getSeq() {
        return Seq;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public void setLocalFile(String localFile) {
        LocalFile = localFile;
    }

    public void setMediaID(String mediaID) {
        MediaID = mediaID;
    }

    public void setSeq(int seq) {
        Seq = seq;
    }
}

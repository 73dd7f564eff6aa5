/*
 * Carries one row of Synchronize_table between DatebaseUtil and the upload code. DatebaseUtil
 * fills the package-private fields straight from a cursor and writes them all back, while callers
 * read the name and path and set the per-service ids and upload flags through the setters.
 */
package com.garleDex;

/**
 * One row of Synchronize_table: a scanned file and its upload state.
 */
public class DataBaseDao {
    int id;
    String documentName, filepath, driveId, dropboxId, onedriveId, onenoteId, envrnoteId, boxId, upload_success_date;
    int isDelete, isUpload_success, isUpload;

    public String getDocumentName() { return documentName; }
    public String getFilepath() { return filepath; }
    public void setDriveId(String driveId) { this.driveId = driveId; }
    public void setDropboxId(String dropboxId) { this.dropboxId = dropboxId; }
    public void setOnedriveId(String onedriveId) { this.onedriveId = onedriveId; }
    public void setBoxId(String boxId) { this.boxId = boxId; }
    public void setUpload_success_date(String date) { upload_success_date = date; }
    public void setIsUpload_success(int isUpload_success) { this.isUpload_success = isUpload_success; }
    public void setIsUpload(int isUpload) { this.isUpload = isUpload; }
}

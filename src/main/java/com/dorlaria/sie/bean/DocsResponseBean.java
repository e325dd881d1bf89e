/*
 * Data holder for one page of a document list response: a status and message, a flag telling
 * whether this is the last page, and the documents themselves. Each DocsBean carries a document's
 * title, content, image URL, creator, date, read count and read flag, plus its attachments as
 * DocFilesBean name and URL pairs. Every field is reached only through plain getters and setters,
 * with no checks or conversions.
 */
package com.dorlaria.sie.bean;

import java.util.List;

public class DocsResponseBean {

    private String message;
    /**
     * The getter is isIsLastPage because the field name already starts with is; the value is false
     * until set.
     */
    private boolean isLastPage;
    private String status;
    /**
     * Null until setDocs is called; the setter keeps the caller's own list, so later changes to
     * that list show through getDocs.
     */
    private List<DocsBean> docs;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isIsLastPage() {
        return isLastPage;
    }

    public void setIsLastPage(boolean isLastPage) {
        this.isLastPage = isLastPage;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<DocsBean> getDocs() {
        return docs;
    }

    public void setDocs(List<DocsBean> docs) {
        this.docs = docs;
    }

    public static class DocsBean {

        /**
         * The read count is held as a String, not a number, so callers must parse it themselves.
         */
        private String docReadCount;
        private String docContent;
        private String docImageUrl;
        private String docid;
        /**
         * False until set.
         */
        private boolean docIsRead;
        private String docCreater;
        private String docTitle;
        private String docDateTime;
        /**
         * Attachment list, null until set; like docs, the list reference is stored exactly as
         * given.
         */
        private List<DocFilesBean> docFiles;

        public List<DocFilesBean> getDocFiles() {
            return docFiles;
        }

        public void setDocFiles(List<DocFilesBean> docFiles) {
            this.docFiles = docFiles;
        }

        public String getDocReadCount() {
            return docReadCount;
        }

        public void setDocReadCount(String docReadCount) {
            this.docReadCount = docReadCount;
        }

        public String getDocContent() {
            return docContent;
        }

        public void setDocContent(String docContent) {
            this.docContent = docContent;
        }

        public String getDocImageUrl() {
            return docImageUrl;
        }

        public void setDocImageUrl(String docImageUrl) {
            this.docImageUrl = docImageUrl;
        }

        public String getDocid() {
            return docid;
        }

        public void setDocid(String docid) {
            this.docid = docid;
        }

        public boolean isDocIsRead() {
            return docIsRead;
        }

        public void setDocIsRead(boolean docIsRead) {
            this.docIsRead = docIsRead;
        }

        public String getDocTitle() {
            return docTitle;
        }

        public void setDocTitle(String docTitle) {
            this.docTitle = docTitle;
        }

        public String getDocCreater() {
            return docCreater;
        }

        public void setDocCreater(String docCreater) {
            this.docCreater = docCreater;
        }

        public String getDocDateTime() {
            return docDateTime;
        }

        public void setDocDateTime(String docDateTime) {
            this.docDateTime = docDateTime;
        }


    }


    /**
     * Static, so it can be built without an enclosing DocsResponseBean; it is the element type of
     * DocsBean's attachment list.
     */
    public static class DocFilesBean {

        private String fileName;
        private String fileUrl;

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public String getFileUrl() {
            return fileUrl;
        }

        public void setFileUrl(String fileUrl) {
            this.fileUrl = fileUrl;
        }
    }
}

/*
 * Describes one download entry: the file's identity, URL, sizes, hash, play time, local path,
 * owner and download progress flags. Items are built only through the nested Builder, whose
 * chained setters collect values that build() copies into a new DownItem. After that, some fields
 * have setters on the item itself, while the rest change only through their public fields. The
 * check flag is the one field the Builder does not carry.
 */
package com.selnenix.android.todisk.data;

public class DownItem {

    public int file_idx;
    public int category;
    public int board_idx;
    public int down_seq;// 다운로드 리스트 시퀀스 번호
    public int down_complete;// 다운로드 완료 체크
    public String realname;
    public String fileUrl;
    public String title_img;
    public String play_time;
    public String encode_hash;
    /**
     * A String size kept alongside the long fileSize; neither is set from the other anywhere in
     * this class, so the two can differ.
     */
    public String fileSize2;
    /**
     * One of the few values with a setter on the built item, so it can change after build()
     * without rebuilding.
     */
    public long download_size;
    public long fileSize;
    public String requestFileName;
    public String down_reg_date;
    /**
     * Not present in Builder, so every built item starts false; only setCheck or a direct field
     * write changes it.
     */
    public boolean isCheck;
    public String filepath;
    public int total_count;
    public String user_id;


    /**
     * On the built item, setters exist only for requestFileName, download_size, down_seq,
     * down_complete, down_reg_date, filepath, isCheck, total_count and user_id; the other fields
     * have getters only.
     */
    public String getRequestFileName() {
        return requestFileName;
    }
    public void setRequestFileName(String requestFileName) {
        this.requestFileName = requestFileName;
    }
    public long getDownload_size() {
        return download_size;
    }
    public void setDownload_size(long download_size) {
        this.download_size = download_size;
    }
    public int getFileIdx() {
        return file_idx;
    }
    public int getCategory() {
        return category;
    }
    public String getRealname() {
        return realname;
    }
    public String getFileUrl() {
        return fileUrl;
    }
    public String getTitle_img() {
        return title_img;
    }
    public String getPlay_time() {
        return play_time;
    }
    public String getEncode_hash() { return encode_hash; }
    public long getFileSize() {
        return fileSize;
    }
    public String getFileSize2() { return fileSize2; }
    public int getBoardIdx() { return board_idx;}
    public int getDown_seq() {return down_seq;}
    public void setDown_seq(int down_seq) {this.down_seq = down_seq;}
    public int getDown_complete() {return down_complete;}
    public void setDown_complete(int down_complete) {this.down_complete = down_complete; }
    public String getDown_reg_date() {return down_reg_date;}
    public void setDown_reg_date(String down_reg_date) {this.down_reg_date = down_reg_date; }
    public boolean isCheck() {return isCheck;}
    public void setFilePath(String filePath){this.filepath = filePath;}
    public String getFilePath(){return filepath;}
    public void setCheck(boolean check) { isCheck = check;}
    public void setTotalCnt(int total_count) { this.total_count = total_count;}
    public int getTotalCnt(){return total_count;}
    public String getUser_id() {return user_id;}
    public void setUser_id(String user_id) {this.user_id = user_id;}


    /**
     * Mirrors every DownItem field except isCheck. Each setter returns this so calls can be
     * chained, and any field never set reaches the item as 0 or null. For example, new
     * Builder().setFile_idx(5).build() gives an item with file_idx 5, a null fileUrl and a
     * fileSize of 0.
     */
    public static class Builder{

        public int file_idx;
        public int category;
        public int board_idx;
        public int down_seq;
        public int down_complete;
        public String realname;
        public String fileUrl;
        public String title_img;
        public String play_time;
        public String encode_hash;
        public String fileSize2;
        public long download_size;
        public long fileSize;
        public String requestFileName;
        public String down_reg_date;
        public String filepath;
        public int total_count;
        public String user_id;

        /**
         * Each call creates a separate DownItem from the builder's current values. Because the
         * values are copied, changing the builder afterwards does not alter items already built,
         * and the same builder can be reused.
         */
        public DownItem build(){
            return new DownItem(this);
        }
        public int getFile_idx() { return file_idx; }
        public long getDownload_size() {
            return download_size;
        }
        /**
         * Unlike the getters around it, this and the other setters return the builder rather than
         * void, which is what allows chained calls.
         */
        public Builder setDownload_size(long download_size) {
            this.download_size = download_size;
            return this;
        }
        public Builder setFile_idx(int file_idx) {
            this.file_idx = file_idx;
            return this;
        }
        public int getCategory() {
            return category;
        }
        public Builder setCategory(int category) {
            this.category = category;
            return this;
        }
        public int getBoard_idx() { return board_idx;}
        public Builder setBoard_idx(int board_idx) {
            this.board_idx = board_idx;
            return this;
        }
        public int getDown_seq() {return down_seq;}
        public Builder setDown_seq(int down_seq) {this.down_seq = down_seq;
            return this;}
        public int getDown_complete() {return down_complete;}
        public Builder setDown_complete(int down_complete) {
            this.down_complete = down_complete;
            return this;}
        public String getRealname() {
            return realname;
        }
        public Builder setRealname(String realname) {
            this.realname = realname;
            return this;
        }
        public String getFileUrl() {
            return fileUrl;
        }
        public Builder setFileUrl(String fileUrl) {
            this.fileUrl = fileUrl;
            return this;
        }
        public String getTitle_img() {
            return title_img;
        }
        public Builder setTitle_img(String title_img) {
            this.title_img = title_img;
            return this;
        }
        public String getPlay_time() {
            return play_time;
        }
        public Builder setPlay_time(String play_time) {
            this.play_time = play_time;
            return this;
        }
        public String getEncode_hash() { return encode_hash; }
        public Builder setEncode_hash(String encode_hash) {
            this.encode_hash = encode_hash;
            return this;
        }
        public String getFileSize2() { return fileSize2; }
        public Builder setFileSize2(String fileSize2) {
            this.fileSize2 = fileSize2;
            return this;
        }
        public String getDown_reg_date() {return down_reg_date;}
        public Builder setDown_reg_date(String down_reg_date) {
            this.down_reg_date = down_reg_date;
            return this;}
        public long getFileSize() {
            return fileSize;
        }
        public Builder setFileSize(long fileSize) {
            this.fileSize = fileSize;
            return this;
        }
        public String getRequestFileName() {
            return requestFileName;
        }
        public Builder setRequestFileName(String requestFileName) {
            this.requestFileName = requestFileName;
            return this;
        }
        public Builder setFilePath(String filePath){
            this.filepath = filePath;
            return this;
        }
        public String getFilePath(){return filepath;}
        public Builder setTotalCnt(int total_count) {
            this.total_count = total_count;
            return this;
        }
        public int getTotalCnt(){return total_count;}
        public String getUser_id() {return user_id;}
        public Builder setUser_id(String user_id) {
            this.user_id = user_id;
            return this;
        }
    }

    /**
     * This is the only constructor and it is private, so Builder.build is the way to create a
     * DownItem. It copies all 18 builder fields one by one, and isCheck keeps its default of
     * false. A field added to both classes must also be copied here, or built items will silently
     * hold its default.
     */
    private DownItem(Builder builder){
        file_idx = builder.file_idx;
        realname = builder.realname;
        fileSize=builder.fileSize;
        fileSize2=builder.fileSize2;
        category = builder.category;
        fileUrl =builder.fileUrl;
        title_img=builder.title_img;
        play_time=builder.play_time;
        encode_hash=builder.encode_hash;
        board_idx = builder.board_idx;
        down_complete=builder.down_complete;
        down_reg_date=builder.down_reg_date;
        down_seq=builder.down_seq;
        download_size=builder.download_size;
        requestFileName=builder.requestFileName;
        filepath=builder.filepath;
        total_count=builder.total_count;
        user_id=builder.user_id;
    }
}

/*
 * Plain holder for one album's id, name, path, item count, rotation text and editing flag.
 */
package com.fenrorex.idphoto.db.dto;

public class FolderDto {
    public String album_id;
    public String name;
    public String path;
    public int count;
    public String rotate = "";
    public boolean isEditing = false; // 앨범 수정 여부
}

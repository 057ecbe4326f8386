package com.solbenex.intelligencecar.listener;

/**
 * 删除照片的接口
 */
public interface OnPictrueDeletedListener {
    //照片删除后的回调方法
    void OnPictureDeleted(int position);
}

package com.welnodor.Appin.db;

import com.welnodor.taflib.helpers.LogHelper;

/**
 * Base class for stored entities, holds the row id.
 */
public class BaseEntity implements Cloneable{

    public static String TAG = BaseEntity.class.getSimpleName();

    private int mId;

    public void setId(int id){
        mId = id;
    }

    public int getId() {
        return mId;
    }

    @Override
    public BaseEntity clone(){
        try{
            // A shallow copy: the id and fields are copied, but referenced objects are shared.
            return (BaseEntity) super.clone();
        } catch (Exception e) {
            LogHelper.logx(e);
        }
        // If cloning fails, the same instance is returned, not a copy.
        return this;
    }



}

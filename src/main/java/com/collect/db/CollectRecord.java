package com.collect.db;

/**
 * One item that a user collected, kept in the local collect table. content is the item as JSON.
 */
public class CollectRecord {
    public int id;
    public int type;
    public String channelId;
    public String userId;
    public String content;
    public String typeId;
}

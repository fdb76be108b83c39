/*
 * Gives the notification screen a scratch copy to edit: notifyDataSetChanged clones every entry of
 * the shared notificationsMap into the static copyMap, the overridden getters and setters work
 * only on copyMap, and copyToOrigin clones the entries back. Setters need notifyDataSetChanged to
 * have run first, or copyMap lacks the ID and throws NullPointerException. Both maps are static,
 * so all instances share one copy.
 */
package com.melvinex.agent;

import java.util.concurrent.ConcurrentHashMap;

public class NotificationsEditAgent extends NotificationsAgent{
    protected static ConcurrentHashMap<String, Notifications> copyMap = new ConcurrentHashMap<String, Notifications>();

    @Override
    public boolean getNotificationStatusById(String id){
        return copyMap.get(id) != null ? copyMap.get(id).status : false;
    }

    @Override
    public boolean getNotificationExtendStatusById(String id){
        return copyMap.get(id) != null ? ((ExtendNotifications)copyMap.get(id)).extendStatus : false;
    }


    @Override
    public float getNotificationValueById(String id){
        return copyMap.get(id) != null ? copyMap.get(id).value : 0;
    }

    @Override
    public float getNotificationExtendValueById(String id){
        return copyMap.get(id) != null ? ((ExtendNotifications)copyMap.get(id)).extendValue : 0;
    }

    @Override
    public int getNotificationOptionById(String id){
        return copyMap.get(id) != null ? copyMap.get(id).option : 0;
    }


    @Override
    public void setNotificationsStatus(String id, boolean status){
        copyMap.get(id).status = status;
    }

    @Override
    public void setNotificationsExtendStatus(String id, boolean extendStatus){
        ((ExtendNotifications)copyMap.get(id)).extendStatus = extendStatus;
    }

    @Override
    public void seteNotificationsOption(String id, int option){
        copyMap.get(id).option = option;
    }

    @Override
    public void setNotificationsValue(String id, float value){
        copyMap.get(id).value = value;
    }

    @Override
    public void setNotificationsExtendValue(String id, float extendValue){
        ((ExtendNotifications)copyMap.get(id)).extendValue = extendValue;
    }

    /**
     * Commits edits; cloning keeps later copyMap edits from reaching notificationsMap. Keys are
     * only put, never removed, so entries absent from copyMap stay as they are.
     */
    public void copyToOrigin(){
        for(String hash : copyMap.keySet()){
            try {
                Notifications copyNotification = copyMap.get(hash);

                // Both branches call the same clone; Object.clone keeps the runtime class, and
                // with it the extended fields, either way.
                if(copyNotification instanceof ExtendNotifications){
                    notificationsMap.put(hash, (ExtendNotifications) copyNotification.clone());
                } else{
                    notificationsMap.put(hash, (Notifications)copyNotification.clone());
                }
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Drops unsaved edits for every ID in notificationsMap by cloning its entries over copyMap.
     */
    public void notifyDataSetChanged(){
        for(String hash : notificationsMap.keySet()){
            try {
                Notifications copyNotification = notificationsMap.get(hash);

                if(copyNotification instanceof ExtendNotifications){
                    copyMap.put(hash, (ExtendNotifications) copyNotification.clone());
                } else{
                    copyMap.put(hash, (Notifications)copyNotification.clone());
                }
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
    }
}

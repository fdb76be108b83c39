package com.melvinex.common;

import java.util.List;

/**
 * A single status event in the floor plan's shape, read by gson:
 * {"equipment":[{"category":[{"id":"6","items":[{"address":"2","result":"0","data":"EF00"}]}]}]}.
 * The category id is the frame type and the item address its IO address.
 */
public class Ncsp3UpdateEvent {

    private List<Equipment> equipment;

    public List<Equipment> getEquipment(){
        return equipment;
    }

    public static class Equipment{
        private List<Category> category;

        public List<Category> getCategory(){
            return category;
        }
    }

    public static class Category{
        private String id;
        private List<Item> items;

        public String getId(){
            return id;
        }

        public List<Item> getItems(){
            return items;
        }
    }

    public static class Item{
        private String address;
        private String result;
        private String data;

        public String getAddress(){
            return address;
        }

        public String getResult(){
            return result;
        }

        public String getData(){
            return data;
        }
    }
}

/*
 * Collects command records in insertion order, each holding string fields for type, host address,
 * IO address, operator and data. init must run before addCmd, getItemCount or getItem, because the
 * list is created only there. Calling init again drops every record.
 */
package com.melvinex.common;

import java.util.ArrayList;
import java.util.List;

public class Ncsp3NewCommand {

    private ArrayList<Cmd>cmd;

    public void addCmd(Cmd cmd){
        this.cmd.add(cmd);
    }

    /**
     * Returns the live list, so changes made through it also show in getItemCount and getItem.
     */
    public List<Cmd>getReceive(){
        return cmd;
    }

    public int getItemCount(){
        return cmd.size();
    }

    public Cmd getItem(int index){
        return cmd.get(index);
    }

    public void init(){
        this.cmd=new ArrayList<Cmd>();
    }

    public static class Cmd{
        private String type;
        private String eqaddress;
        private String ioaddress;
        private String opeator;
        private String data;

        public void setType(String type){
            this.type = type;
        }

        public String getType(){
            return type;
        }

        /**
         * The host address is kept in the eqaddress field.
         */
        public void setHostAddress(String eqaddress){
            this.eqaddress = eqaddress;
        }

        public String getHostAddress(){
            return eqaddress;
        }

        public void setIOAddress(String ioaddress){
            this.ioaddress = ioaddress;
        }

        public String getIOAddress(){
            return ioaddress;
        }

        public void setOpeator(String opeator){
            this.opeator = opeator;
        }

        public String getOpeator(){
            return opeator;
        }

        public void setData(String data){
            this.data = data;
        }

        public String getData(){
            return data;
        }
    }
}

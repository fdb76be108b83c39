package com.melvinex.common;

import java.util.List;

/**
 * A batch of status frames the controller publishes through the cloud, read by gson:
 * {"receive":[{"type":"6","eqaddress":"128","ioaddress":"2","result":"0","data":"EF00","msg":[...]}]}.
 * The list stays null when the message has no "receive" field, which is how the single-event form
 * (Ncsp3UpdateEvent) is told apart.
 */
public class Ncsp3UpdateReceive {

    private List<Receive> receive;

    public List<Receive> getReceive(){
        return receive;
    }

    public int getItemCount(){
        return receive.size();
    }

    public Receive getItem(int index){
        return receive.get(index);
    }

    public static class Receive{
        private String type;
        private String eqaddress;
        private String ioaddress;
        private String result;
        private String data;

        public String getType(){
            return type;
        }

        /**
         * The host address is kept in the eqaddress field.
         */
        public String getHostAddress(){
            return eqaddress;
        }

        public String getIOAddress(){
            return ioaddress;
        }

        public String getResult(){
            return result;
        }

        public String getData(){
            return data;
        }
    }
}

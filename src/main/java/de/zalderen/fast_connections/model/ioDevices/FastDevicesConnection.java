/*
 * Builds request frames for a device link and checks the response frames that come back. Both
 * prepareSendingBuffer overloads write the same layout: 0xBA 0xA5, protocol, command, type, a
 * protocol byte, two log-number bytes, packet ID 1, a two-byte payload length, the payload, an XOR
 * checksum and 0xBE. checkResultSet compares a response with the command, protocol and type that
 * were sent, and reports whether the response carries data. The public methods are synchronized on
 * the instance.
 */
package de.zalderen.fast_connections.model.ioDevices;

import de.zalderen.fast_connections.model.Exceptions.EmptyResultException;
import de.zalderen.fast_connections.model.Exceptions.WrongChecksumException;
import de.zalderen.fast_connections.model.Exceptions.WrongCommandException;
import de.zalderen.fast_connections.model.Exceptions.WrongFormatException;
import de.zalderen.fast_connections.model.Utility;

public abstract class FastDevicesConnection {


    public static final short ADC_AUTO_APLIFICATION_VALUE_30 = 30;
    public static final short ADC_AUTO_APLIFICATION_VALUE_40 = 40;

    public static final int NETWORK_ADDRESS_SERVICE_MASTER = 0;
    public static final int BAD_FIRMWARE_CRC = -600;

    public synchronized byte[] prepareSendingBuffer(byte a_type, byte a_protocol, byte a_commando, int a_logNumber, byte[] a_payload){
        // Only the second and third of the three bytes returned here are placed in the frame.
        byte[] logNumberField = Utility.intToByteArray(a_logNumber, 3);
        int XOR = 0;
        for (byte b: a_payload){
            XOR = XOR ^ b;
        }

        // The frame holds 11 header bytes, then the payload, then the checksum and the trailer.
        // For example, a 2-byte payload gives 15 bytes, with the checksum at index 13 and 0xBE at
        // 14.
        byte[] buffer = new byte[13+a_payload.length];

        buffer[0] = (byte) 0xBA;
        buffer[1] = (byte) 0xA5;
        buffer[2] = a_protocol;
        buffer[3] = a_commando;
        buffer[4] = a_type;
        buffer[5] = getProtocolByteID(a_protocol, a_commando);
        buffer[6] = logNumberField[1];
        buffer[7] = logNumberField[2];
        buffer[8] = 1; //packetID
        // The payload length is split into a high byte and a low byte; a length of 300 gives 0x01
        // and 0x2C.
        buffer[9] = (byte) (a_payload.length / 256);
        buffer[10] = (byte) (a_payload.length & 0xFF);
        // The checksum covers the payload and bytes 4 to 10; the start marker, the protocol and
        // the command are left out of it.
        XOR = XOR ^ buffer[4];
        XOR = XOR ^ buffer[5];
        XOR = XOR ^ buffer[6];
        XOR = XOR ^ buffer[7];
        XOR = XOR ^ buffer[8];
        XOR = XOR ^ buffer[9];
        XOR = XOR ^ buffer[10];
        buffer[buffer.length - 2] = (byte) XOR;
        buffer[buffer.length - 1] = (byte) 0xBE;
        // The payload fills indexes 11 up to the checksum slot, so copying it after the checksum
        // is written overwrites nothing.
        System.arraycopy(a_payload, 0, buffer, 11, a_payload.length);

        return buffer;
    }

    /**
     * Writes the same frame as the overload above with an empty payload. The length bytes are 0,
     * the checksum covers only bytes 4 to 10, and the result is always 13 bytes.
     */
    public synchronized byte[] prepareSendingBuffer(byte a_type, byte a_protocol, byte a_commando, int a_logNumber){
        byte[] logNumberField = Utility.intToByteArray(a_logNumber, 3);
        int XOR = 0;

        byte[] buffer = new byte[13];

        buffer[0] = (byte) 0xBA;
        buffer[1] = (byte) 0xA5;
        buffer[2] = a_protocol;
        buffer[3] = a_commando;
        buffer[4] = a_type;
        buffer[5] = getProtocolByteID(a_protocol, a_commando);
        buffer[6] = logNumberField[1];
        buffer[7] = logNumberField[2];
        buffer[8] = 1; //packetID
        buffer[9] = 0;
        buffer[10] = 0;
        XOR = XOR ^ buffer[4];
        XOR = XOR ^ buffer[5];
        XOR = XOR ^ buffer[6];
        XOR = XOR ^ buffer[7];
        XOR = XOR ^ buffer[8];
        XOR = XOR ^ buffer[9];
        XOR = XOR ^ buffer[10];
        buffer[11] = (byte) XOR;
        buffer[12] = (byte) 0xBE;

        return buffer;
    }

    /**
     * Protocol 0 with command 0x32, 0x3C or 0x50 gives 0, and with 0x46 gives 3; every other pair
     * gives 1.
     */
    private byte getProtocolByteID(byte a_protocol, byte a_commando){
        if (a_protocol == 0x00 && a_commando == 0x32){//Commando_Range_Get_Data
            return 0x00;
        }
        if (a_protocol == 0x00 && a_commando == 0x3C){//Commando_Net_Get_Data
            return 0x00;
        }
        if (a_protocol == 0x00 && a_commando == 0x46){//Commando_Master_Get_Data
            return 0x03;
        } if (a_protocol == 0x00 && a_commando == 0x50){//Commando_Power_Get_Data
            return 0x00;
        }
        return 0x01;
    }

    /**
     * The checks run in order and the first one that fails throws. First come null, then too
     * short, then wrong markers: 0xCE 0xA1 at the start, 0xC4 at the end and more than 8 bytes.
     * Next come the protocol at byte 2, the type at byte 3 and the command at byte 4. Last, byte
     * length-2 must equal Utility.getCheckSum over the range 4 to length-2. Unlike a request, a
     * response places the type before the command. The method returns true only when byte 8 is
     * 0x01.
     */
    public synchronized boolean checkResultSet(byte a_commando, byte a_protocol, byte a_type, byte[] a_buffer) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException {
        if (a_buffer == null){throw new EmptyResultException("The received result set was empty!");}

        int lengthOfBuffer = a_buffer.length;
        if (lengthOfBuffer <= 4){throw new WrongFormatException("The DATA-FORMAT of the result set is to short and not compatible!");}

        boolean okFormat = (a_buffer[0] == (byte) 0xCE && a_buffer[1] == (byte) 0xA1 && a_buffer[lengthOfBuffer-1] == (byte) 0xC4);
        if (lengthOfBuffer <= 8 || !okFormat){throw new WrongFormatException("The DATA-FORMAT of the result set is wrong or not compatible!");}

        if (a_buffer[2] != a_protocol || a_buffer[3] != a_type){throw new WrongFormatException("The PROTOCOLL-FORMAT of the result set is wrong or not compatible!");}

        if (a_buffer[4] != a_commando){throw new WrongCommandException("The received command is not the same like the sended command!");}
        if (a_buffer[a_buffer.length-2] != Utility.getCheckSum(a_buffer, 4 ,a_buffer.length - 2)){throw new WrongChecksumException("The received checksum is not the same like the computed!");}

        //got data
        return (a_buffer[8] == 0x01);
    }


}

/*
 * Reads a per-UID cumulative TCP byte counter from /proc/uid_stat. One method reads received bytes
 * and the other reads sent bytes. Both check that a subdirectory named after the UID exists, then
 * parse the first line of its counter file as a long. They return 0 when the directory can't be
 * listed, the UID is absent, reading throws IOException, or the file is empty.
 */
package com.selmetor.internet.speed.meter.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class AppTrafficStats {

    public static Long getUidRxBytes(int uid) {
        String[] uidDirs = new File("/proc/uid_stat/").list();
        if (uidDirs == null) return 0L;
        List<String> contents = Arrays.asList(uidDirs);
        // Matching is on the UID's decimal text, so 10057 only matches a directory named exactly
        // "10057".
        if (!contents.contains(String.valueOf(uid))) return 0L;


        File uidFileDir = new File("/proc/uid_stat/" + String.valueOf(uid));
        File uidActualFileReceived = new File(uidFileDir, "tcp_rcv");
        String textReceived = "0";
        try {
            BufferedReader brReceived = new BufferedReader(new FileReader(uidActualFileReceived));
            String receivedResult = brReceived.readLine();
            brReceived.close();
            if (receivedResult != null) {
                textReceived = receivedResult;
            }
        } catch (IOException e) {
            return 0L;
        }
        // A first line that is not a plain decimal long makes parseLong throw
        // NumberFormatException, which reaches the caller.
        return Long.parseLong(textReceived);
    }


    public static Long getUidTxBytes(int uid) {
        String[] uidDirs = new File("/proc/uid_stat/").list();
        if (uidDirs == null) return 0L;
        List<String> contents = Arrays.asList(uidDirs);
        if (!contents.contains(String.valueOf(uid))) return 0L;


        File uidFileDir = new File("/proc/uid_stat/" + String.valueOf(uid));

        File uidActualFileSent = new File(uidFileDir, "tcp_snd");
        String textSend = "0";
        try {
            BufferedReader brSend = new BufferedReader(new FileReader(uidActualFileSent));
            String sendResult = brSend.readLine();
            brSend.close();
            if (sendResult != null) {
                textSend = sendResult;
            }
        } catch (IOException e) {
            return 0L;
        }

        // Same rule as the received counter: "0" when the file had no line, an exception on
        // non-numeric text.
        return Long.parseLong(textSend);
    }
}

package com.renlerex.saf.plugins.bimmarkplugin;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A data object for BIMmark data. The data is build up from a collection of scores and scores ratios
 * with a unique string identifier. 
 */
public class BIMmarkData
{
    private static String toHexString(byte[] bytes) {
        final String hexDigits = "0123456789abcdef";
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xff;
            sb //
                    .append(hexDigits.charAt(b >>> 4)) //
                    .append(hexDigits.charAt(b & 0xf));
        }
        return sb.toString();
    }

    private final String bimMarkVersion;
    private final String smcVersion;
    private final String buildNumber;
    private final String cadName;
    private final String modelID;
    private final String userID;
    private final int totalMarks;
    private final BIMmarks[] allMarks;
    
    private final String checksum;

    
    /**
     * A data structure that holds the scores and ratios for a certain identifier.
     */
    public static class BIMmarks
    {
        private final String name;
        private final double scores;
        private final double ratios;
        
        /**
         * Creates a new scores data object.
         * @param scores the scores
         * @param ratios the ratios
         * @param name the unique string identifier
         */
        public BIMmarks(double scores, double ratios, String name)
        {
            this.scores = scores;
            this.ratios = ratios;
            this.name = name;
        }
        
        /**
         * Returns a string representation of this scores object.
         */
        public String toString()
        {
            return name + ":" + (scores / ratios);
        }
    }
    
    /**
     * Creates a new {@link BIMmarkData} object with the specified parameters.
     * @param bimMarkVersion the BIMmark version
     * @param smcVersion the SMC version
     * @param buildNumber the SMC build number
     * @param cadName the name of the CAD program
     * @param modelID the model ID identifier
     * @param userID the user identifier
     * @param allMarks the scores arrays
     */
    public BIMmarkData(String bimMarkVersion, String smcVersion, String buildNumber, String cadName,
            String modelID, String userID, BIMmarks[] allMarks)
    {
        this.bimMarkVersion = bimMarkVersion;
        this.smcVersion = smcVersion;
        this.buildNumber = buildNumber;
        this.cadName = cadName;
        this.modelID = modelID;
        this.userID = userID;
        this.allMarks = allMarks;
        
        double totalScores = 0, totalRatios = 0;
        for (int i = 0; i < allMarks.length; i++)
        {
            totalScores += allMarks[i].scores;
            totalRatios += allMarks[i].ratios;
        }
        if (totalRatios > 0)
            totalScores /= totalRatios;
        else
            totalScores = 0;
        
        totalMarks = (int) (100 * Math.pow(10, 2 * totalScores));
        
        MessageDigest md5 = null;
        try
        {
            md5 = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException e)
        {            
            e.printStackTrace();
        }
        
        if (md5 != null)
        {
            md5.update(toString().getBytes());
            byte[] checksumBytes = md5.digest();
            this.checksum = toHexString(checksumBytes);
        }
        else
        {            
            this.checksum = "";
        }
    }
    
    
    /**
     * Returns the string representation of the data object.
     */
    public String toString()
    {
        return bimMarkVersion + "$$" + smcVersion + "$$" + buildNumber + "$$" + cadName + "$$" + modelID + "$$" + totalMarks + "$$" + dataString();
    }
    
    /**
     * Returns the data object checksum.
     */
    public String getChecksum()
    {
        return checksum;
    }
    
    private String dataString()
    {
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < allMarks.length; i++)
        {
            buffer.append(allMarks[i]).append("&&");
        }
        return buffer.toString();
    }
}

package com.cybenex.Cybenex.clases;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Encriptar {

    /**
     * Método que encripta la cadena del seur
     * @param codigo
     * @param pass
     * @return cadenaFinal
     * @throws NoSuchAlgorithmException
     **/
    public String encriptarSeur(String codigo, String pass) throws NoSuchAlgorithmException{
        int suma=0;
        String cadenaFinal="";
        String passMd5 = encriptarPassword(pass);

        for(int i=0; i<passMd5.length();i++){
            if(Character.isDigit(passMd5.charAt(i))) {
                suma += Integer.parseInt(passMd5.charAt(i)+"");
            }else{
                int ascii = (int) passMd5.charAt(i);
                suma+=ascii;
            }
        }

        for(int i=0; i<codigo.length();i++){
            if(Character.isDigit(codigo.charAt(i))){
                cadenaFinal += (Integer.parseInt(codigo.charAt(i)+"")+suma)*Math.PI+"%23";
            }else{
                cadenaFinal += codigo.charAt(i)+"%23";
            }
        }

        return cadenaFinal.replace(',', '.');
    }

    /**
     * Método que encripta la cadena utilizada para la autorizacion
     * @param codigo
     * @param pass
     * @return cadenaFinal
     * @throws NoSuchAlgorithmException
     **/
    public String encriptarString(String codigo, String pass) throws NoSuchAlgorithmException{
        int suma=0;
        String cadenaFinal="";
        String passMd5 = encriptarPassword(pass);

        for(int i=0; i<passMd5.length();i++){
            if(Character.isDigit(passMd5.charAt(i))){
                suma += Integer.parseInt(passMd5.charAt(i)+"");
            }else{
                int ascii = (int) passMd5.charAt(i);
                suma+=ascii;
            }
        }

        for(int i=0; i<codigo.length();i++){
            if(Character.isDigit(codigo.charAt(i))){
                cadenaFinal += (Integer.parseInt(codigo.charAt(i)+"")+suma)*Math.PI+"N^";
            }else{
                cadenaFinal += (Integer.parseInt(((int)codigo.charAt(i))+"")+suma)*Math.PI+"^";
            }
        }

        return cadenaFinal;
    }

    /**
     * Metodo que encripta la cadena en md5
     *@param pPassword
     *@return md5Password
     *@throws NoSuchAlgorithmException
     * **/
    private String encriptarPassword(String pPassword) throws NoSuchAlgorithmException{
        String generatedPassword = null;
        try {

            // Create MessageDigest instance for MD5
            MessageDigest md = MessageDigest.getInstance("MD5");
            //Add password bytes to digest
            md.update(pPassword.getBytes());
            //Get the hash's bytes
            byte[] bytes = md.digest();
            //This bytes[] has bytes in decimal format;
            //Convert it to hexadecimal format
            StringBuilder sb = new StringBuilder();
            for(int i=0; i< bytes.length ;i++)
            {
                sb.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
            }
            //Get complete hashed password in hex format
            generatedPassword = sb.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }

        return generatedPassword;
    }

}

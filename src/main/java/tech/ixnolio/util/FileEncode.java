package tech.ixnolio.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * {@link FileEncode} <br>
 * 描述:判断文件的编码
 */
public class FileEncode{

    BufferedReader br;
    int pos=0;

    /**
     * The file is opened twice. The first stream is used up and closed by getEncoding, and the
     * reader gets a fresh stream from byte 0. getEncoding must run before skip because it sets
     * pos.
     */
    public FileEncode(File file) throws FileNotFoundException,IOException{

        InputStream fis=new FileInputStream(file);
        String encoding=getEncoding(fis);
        br=new BufferedReader(new InputStreamReader(new FileInputStream(file),encoding));
        // With a BOM, pos is 1. The decoder turns the BOM bytes into one char, so skipping one
        // char drops it.
        br.skip(pos);
    }

    public FileEncode(String impFilePath) throws FileNotFoundException,IOException{
        this(new File(impFilePath));
    }

    public BufferedReader getBufferedReader() throws UnsupportedEncodingException,IOException{
        return br;
    }

    public void close(){
        try{
            if(null != br){
                br.close();
            }
        }catch(Exception e){
            e.printStackTrace(System.err);
        }
    }

    private String getEncoding(InputStream fis) throws IOException{

        String charset=null;
        try{
            //UTF-8,GBK,UTF-16LE(FFFE),UTF-16BE(FEFF),UTF-8-BOM(EFBBBF)
            // Two spare zero bytes let a sequence cut by the end of the read bytes be looked at.
            byte unicodeBytes[]=new byte[20480+2];
            int read=fis.read(unicodeBytes,0,20480);

            if(read==-1){
                // An empty file reads the same in any charset.
                return "GBK";
            }
            if(unicodeBytes[0]==(byte)0xFF&&unicodeBytes[1]==(byte)0xFE){
                charset="UTF-16LE";
                this.pos=1;

            }else if(unicodeBytes[0]==(byte)0xFE&&unicodeBytes[1]==(byte)0xFF){
                charset="UTF-16BE";
                this.pos=1;

            }else if(unicodeBytes[0]==(byte)0xEF&&unicodeBytes[1]==(byte)0xBB&&unicodeBytes[2]==(byte)0xBF){
                charset="UTF-8";
                this.pos=1;

            }else{
                // ASCII bytes are skipped and the first other byte decides, within the bytes read.
                // Two-byte UTF-8 sequences alone decide UTF-8 at the end; a short all-ASCII file
                // reads as GBK. A sequence cut by the end of the read bytes decides nothing.
                boolean utf8=false;
                for(int i=0;i<read;i++){
                    if(unicodeBytes[i]>0&&unicodeBytes[i]<128){
                        continue;
                    }

                    if((unicodeBytes[i]&0xE0)==0xC0){//110x-xxxx 10xx-xxxx
                        if((unicodeBytes[++i]&0xC0)==0x80){
                            utf8=true;
                            continue;
                        }
                    }

                    if((unicodeBytes[i]&0xF0)==0xE0){//1110-xxxx 10xx-xxxx 10xx-xxxx
                        if((unicodeBytes[++i]&0xC0)==0x80){

                            if((unicodeBytes[++i]&0xC0)==0x80){
                                charset="UTF-8";
                            }else{
                                charset="GBK";
                            }

                        }else{
                            charset="GBK";
                        }
                    }else{
                        charset="GBK";
                    }

                    if(i>=read){
                        charset=null;
                        break;
                    }
                    if(TL.isNotEmpty(charset)){
                        break;
                    }
                }
                if(TL.isEmpty(charset)&&utf8){
                    charset="UTF-8";
                }
            }

            // GBK is the default when the scan decides nothing.
            if(TL.isEmpty(charset)){
                charset="GBK";
            }
        }catch(Exception e){
            e.printStackTrace(System.err);
        }finally{
            if(fis!=null){
                fis.close();
            }

        }
        return charset;
    }

}

/*
 * Gathers one or more properties resource names into a single comma-joined path, then copies their
 * entries into a caller's map. load builds the path and the private constructor strips a web-app
 * classes prefix from it. to reads each name through the class loader, one at a time. Names that
 * are missing or unreadable are logged and skipped, so to always returns true.
 */
package tech.ixnolio.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Prop{
    protected final static Logger LOG=LogManager.getLogger();
    private final String path;//配置文件名称 

    public static Prop load(String... path){
        // Only a null array gives null; null elements are skipped, and the trailing comma adds no
        // item because split drops trailing empty strings.
        if(path==null){
            return null;
        }

        StringBuilder sb=new StringBuilder();
        for(String x : path){
            if(x!=null){
                sb.append(x).append(",");
            }
        }

        return new Prop(sb.toString());
    }

    private Prop(String path){
        if(path.contains("WEB-INF/classes")){
            // Only "WEB-INF/classes/" with its slash is removed, and only the first check needs
            // the bare form.
            path=path.replace("WEB-INF/classes/","");
        }
        this.path=path;
    }

    public boolean to(final Map map){
        InputStream in=null;
        // Empty items, such as those from ",,", are skipped below.
        String[] items=this.path.split(",");

        for(String item : items){
            if(TL.isEmpty(item)){
                continue;
            }

            LOG.info("正在加载【"+item+"】......");
            try{
                Properties props=new Properties();
                // Class.getResourceAsStream resolves relative to this package unless the name starts
                // with '/', and reads from a folder or a jar alike. A missing resource gives null,
                // and the exception is logged before moving to the next file.
                in=Prop.class.getResourceAsStream(item);
                props.load(in);
                // Files load in order, so a later file overwrites a key set by an earlier one.
                map.putAll(props);
                props.clear();
            }catch(FileNotFoundException ex){
                LOG.error(this.path+"文件未找到!",ex);
            }catch(IOException ex){
                LOG.error(this.path+"文件读取错误!",ex);
            }catch(Exception e){
                LOG.error("加载属性文件【"+this.path+"】出现未知错误!",e);
            }finally{
                // Each stream is closed in its own iteration, so a failure on one file leaves the
                // later ones loadable.
                try{
                    if(in!=null){
                        in.close();
                    }
                }catch(Exception ex){
                    LOG.warn("关闭属性文件出现异常",ex);
                }
            }
        }

        return true;
    }

}

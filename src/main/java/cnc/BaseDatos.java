/*
 * Keeps one SQLite connection to data.db, a path resolved against the working directory, and
 * creates four tables on first use: cutters, materials, recorded jobs, and the link of a cutter
 * and a feed rate to a job. Each method runs its SQL and logs any SQLException through the global
 * logger instead of throwing, and value-returning methods then give 0, null or the rows read so
 * far. The stmt field is shared and replaced by every call; consultar leaves its statement open,
 * so its callers read the result and then close both the result set and stmt before another call
 * replaces it. Jobs and job cutters are joined on the same date text, accurate to the second.
 */
package cnc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BaseDatos {
    private Connection c = null;
    private Statement stmt = null;
    private String ruta = "data.db";
    
    /**
     * If the driver class or the connection fails, the error is logged, c stays null and no tables
     * are created.
     */
    public BaseDatos()  {
        try {
            Class.forName("org.sqlite.JDBC");
            c = DriverManager.getConnection("jdbc:sqlite:"+ruta);            
            stmt = c.createStatement();
            creaTabla();
        } catch (ClassNotFoundException ex) {
            Logger.getGlobal().log(Level.SEVERE, "Error al crear objeto Base Datos", ex);
        } catch (SQLException ex) {
            Logger.getGlobal().log(Level.SEVERE, "Error al crear objeto Base Datos", ex);                    
        }
    }
    
    public void desconectar() {
        try {
            c.close();
        } catch (SQLException ex) {
            Logger.getGlobal().log(Level.SEVERE, "Error al desconectar base de datos", ex);                    
        }
    }

    public void creaTabla()  {        
        try {
            // IF NOT EXISTS lets this run on every start while leaving existing tables and rows as
            // they are; an exception in one statement skips the statements after it.
            String sql = "CREATE TABLE IF NOT EXISTS FRESAS (id INT PRIMARY KEY     NOT NULL, diametro       INTEGER    ,  descripcion    TEXT   );";  
            stmt = c.createStatement();
            stmt.executeUpdate(sql); 
            sql = "CREATE TABLE IF NOT EXISTS MATERIALES (material    TEXT   );";  
            stmt = c.createStatement();
            stmt.executeUpdate(sql); 
            sql = "CREATE TABLE IF NOT EXISTS PROCESOS (fecha    DATETIME,fichero TEXT,material TEXT,numLineas INT,tiempo BIGINT,terminado BOOLEAN);";  
            stmt = c.createStatement();
            stmt.executeUpdate(sql); 
            sql = "CREATE TABLE IF NOT EXISTS FRESAPROCESO (fecha    DATETIME,idFresa TEXT,material TEXT,maxFeedRate INT)";  
            stmt = c.createStatement();
            stmt.executeUpdate(sql);              
            stmt.close();
        } catch (SQLException ex) {
            Logger.getGlobal().log(Level.SEVERE, "Error al crear tablas en base de datos", ex);                                 
        }        
    }    

    public byte insertarFresa(Fresa fresa) {
        try {
            // The new id is the highest id plus one, so ids freed by eliminarFresa below it are
            // not reused: with ids 2 and 3, the new cutter gets id 4.
            ResultSet maximo = c.createStatement().executeQuery("SELECT MAX(id) FROM FRESAS;");
            // On an empty table MAX(id) is SQL NULL, which getInt reads as 0, so the first cutter
            // gets id 1; the sum is cast to byte, so 127 plus one becomes -128.
            fresa.setId((byte)(maximo.getInt(1)+1));
            maximo.close();
            fresa.getInsert();
            // Id and diameter are written into the SQL text, while the description is bound as the
            // single parameter.
            String sql = "INSERT INTO FRESAS(id, diametro, descripcion)"
                       + "VALUES ("+fresa.getId()+","+fresa.getDiametro()+",?);";            
            PreparedStatement sentencia = c.prepareStatement(sql);
            stmt = sentencia;
            sentencia.setString(1, String.valueOf(fresa.getDescripcion()));
            sentencia.executeUpdate();
            stmt.close();            
            return fresa.getId();
        } catch (SQLException ex) {
            Logger.getGlobal().log(Level.SEVERE, "Error al insertar fresa en base de datos", ex);                                 
        }  
        // 0 is returned when the insert fails and the error has been logged.
        return 0;
    }

    /**
     * The row is matched by the cutter's id; an id with no row updates nothing and raises no
     * error.
     */
    public void actualizaFresa(Fresa fresa) {
        try {
            fresa.getInsert();
            String sql = "UPDATE FRESAS SET " +
                          "diametro="+fresa.getDiametro()+
                          ",descripcion=? " +
                          "WHERE id="+fresa.getId()+" ;";
            PreparedStatement sentencia = c.prepareStatement(sql);
            stmt = sentencia;
            sentencia.setString(1, String.valueOf(fresa.getDescripcion()));
            sentencia.executeUpdate();
            stmt.close();           
        } catch (SQLException ex) {
            Logger.getGlobal().log(Level.SEVERE, "Error al actualizar fresa en base de datos", ex);                                 
        }            
    }
            
    /**
     * Rows in FRESAPROCESO keep the removed idFresa, so after the delete getProcesos shows those
     * jobs with no diameter or description.
     */
    public void eliminarFresa(byte id) {
        try {
            String sql = "DELETE FROM FRESAS WHERE id="+id+" ;";
            stmt = c.createStatement();
            stmt.executeUpdate(sql);
            stmt.close();            
        } catch (SQLException ex) {
            Logger.getGlobal().log(Level.SEVERE, "Error al eliminar fresa en base de datos", ex);                                       
        }        
    }
    
    /**
     * Returns null if the query fails; on success the open result set depends on the statement now
     * held in stmt, which the caller closes after reading.
     */
    public ResultSet consultar(String sql) {  
        ResultSet resultado = null; 
        try {            
            stmt = c.createStatement();
            resultado = stmt.executeQuery(sql);           
        } catch (SQLException ex) {
            Logger.getGlobal().log(Level.SEVERE, "Error en consultar en base de datos", ex);                                                   
        }
        return resultado;
    }
    
    public List<Fresa> getFresas()  {
        List<Fresa> lista = new ArrayList<Fresa>();  
        try {  
            ResultSet resultado = consultar("SELECT * FROM FRESAS;");
            while ( resultado.next() ) {  Fresa fresa;
                byte   id = resultado.getByte("id");  
                float  diametro = resultado.getFloat("diametro");  
                String descripcion = resultado.getString("descripcion");                
                fresa = new Fresa(id, diametro, descripcion);
                lista.add(fresa);
            }  
            resultado.close();
            stmt.close();            
        } catch (SQLException ex) {
            Logger.getGlobal().log(Level.SEVERE, "Error al obetener fresas en base de datos", ex);                                                                   
        }  
        // If a failure happens part way, the cutters read before it are returned.
        return lista;
    }
            
    public byte getNumFresas() {
        byte num=0;
        try {
            ResultSet resultado = null; 
            String sql = "SELECT COUNT() as cantidad FROM FRESAS;"; 
            stmt = c.createStatement();
            resultado = stmt.executeQuery(sql); 
            // COUNT() yields exactly one row, so the loop sets num once; num stays 0 if the query
            // fails.
            while(resultado.next()) {
                num = resultado.getByte("cantidad");
            }
            resultado.close();
            stmt.close();            
        } catch (SQLException ex) {
            Logger.getGlobal().log(Level.SEVERE, "Error al obtener el numero de fresas en base de datos", ex);                                                               
        }  
        return num;
    }
        
    public List<String> getCampo(String campo) {
       List<String> lista = new ArrayList<String>();
        try {
            ResultSet resultado = null; 
            // The column name is quoted as an identifier rather than bound, since placeholders
            // only stand for values; the label read back below is the same unquoted name.
            String sql = "SELECT DISTINCT "+citaIdentificador(campo)+" FROM FRESAS;"; 
            stmt = c.createStatement();
            resultado = stmt.executeQuery(sql); 
            while(resultado.next()) {
                String dato = resultado.getString(campo);
                lista.add(dato);
            }
            resultado.close();
            stmt.close();            
        } catch (SQLException ex) {
            Logger.getGlobal().log(Level.SEVERE, "Error al obtener campo en base de datos", ex);                                                               
        }                  
       return lista;
    }

    /**
     * Wraps the name in double quotes and doubles any quote inside it, so diametro becomes
     * "diametro" and a"b becomes "a""b".
     */
    private static String citaIdentificador(String nombre) {
        return "\"" + nombre.replace("\"", "\"\"") + "\"";
    }
        
    public List<String> getMateriales() {
       List<String> lista = new ArrayList<String>();
        try {
            // MATERIALES has no key and the query has no ORDER BY, so a material saved twice is
            // listed twice, in whatever order SQLite returns the rows.
            ResultSet resultado = consultar("SELECT * FROM MATERIALES;");
            while ( resultado.next() ) {  
                String mat = resultado.getString("material");                
                lista.add(mat);
            }                      
            resultado.close();
            stmt.close();            
        } catch (SQLException ex) {
            Logger.getGlobal().log(Level.SEVERE, "Error al obtener materiales en base de datos.", ex);                                                                           
        }                  
       return lista;
    }

    public void grabaMaterial(String material) {
        try {            
            String sql = "INSERT INTO MATERIALES (material) " +
            "VALUES (?);";                  
            PreparedStatement sentencia = c.prepareStatement(sql);
            stmt = sentencia;
            // String.valueOf stores a null material as the four-letter text null rather than as
            // SQL NULL.
            sentencia.setString(1, String.valueOf(material));
            sentencia.executeUpdate();
            stmt.close();            
        } catch (SQLException ex) {
            Logger.getGlobal().log(Level.SEVERE, "Error al hacer inser de materiales en base de datos", ex);                                 
        }            
    }

    public void grabaProceso(Proceso proceso) {
        try {
            // This pattern gives text that sorts in time order, which getProcesos relies on with
            // ORDER BY fecha DESC, and is the key FRESAPROCESO rows are joined on; seconds are the
            // finest unit, so two jobs started in the same second share a key.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            int valor ;
            if (proceso.isTerminado()) {
                valor=1;
            } else {
                valor=0;
            }
            // The date, line count, time and the 1 or 0 for terminado are concatenated into the
            // SQL, and the file name and material are bound as the two parameters, in that order.
            String sql = "INSERT INTO PROCESOS (fecha,fichero,material,numLineas,tiempo,terminado)" +
            "VALUES ('"+sdf.format(proceso.getFecha())+"'," +
            "?," +
            "?," +            
            +proceso.getNumLineas()+"," +            
            +proceso.getTiempo()+"," +            
            +valor+");";
            PreparedStatement sentencia = c.prepareStatement(sql);
            stmt = sentencia;
            sentencia.setString(1, String.valueOf(proceso.getFichero()));
            sentencia.setString(2, String.valueOf(proceso.getMaterial()));
            sentencia.executeUpdate();
            stmt.close();            
        } catch (SQLException ex) {
            Logger.getGlobal().log(Level.SEVERE, "Error al hacer insert de procesos en base de datos", ex);                        
        }            
    }

    public Vector getProcesos() {
        Vector datos = new Vector();
        try {
            // The LEFT JOINs keep a job that has no cutter row, and a job with several
            // FRESAPROCESO rows of the same date appears once per row, newest job first.
            ResultSet resultado = consultar("select procesos.fecha,procesos.fichero,procesos.material,procesos.numLineas,procesos.tiempo,procesos.terminado,fresas.diametro,fresas.descripcion,fresaproceso.maxFeedRate from PROCESOS LEFT JOIN FRESAPROCESO ON procesos.fecha=fresaproceso.fecha LEFT JOIN FRESAS ON fresaproceso.idFresa=fresas.id ORDER BY procesos.fecha DESC" + ";");
            while ( resultado.next() ) {
                // Each row becomes a Vector of nine values in this order: date, file, line count,
                // time, material, finished, diameter, description and maximum feed rate, which
                // differs from the order of the SELECT.
                Vector lista = new Vector();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date fecha = sdf.parse(resultado.getString("fecha"));
                // The stored year-first date is parsed and shown again in day-first order.
                sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");                
                lista.add(sdf.format(fecha));
                lista.add(resultado.getString("fichero"));
                lista.add(resultado.getInt("numLineas"));
                DateFormat df = DateFormat.getTimeInstance(DateFormat.MEDIUM,new Locale("ES"));
                df.setTimeZone(TimeZone.getTimeZone("GMT"));
                // The long is formatted as a time of day in GMT, that is as milliseconds since
                // midnight, so 3725000 reads as 1 h 02 min 05 s, and a value of a day or more
                // wraps around, 90000000 reading as 1 h 00 min 00 s.
                lista.add(df.format(resultado.getLong("tiempo")));
                lista.add(resultado.getString("material"));
                lista.add(resultado.getBoolean("terminado"));                     
                // With no matching cutter, the NULL columns read as 0 through getFloat and getInt
                // and as null through getString.
                lista.add(resultado.getFloat("diametro"));
                lista.add(resultado.getString("descripcion"));
                lista.add(resultado.getInt("maxFeedRate"));
                datos.add(lista);
            }                      
            resultado.close();
            stmt.close();            
        } catch (SQLException ex) {
            Logger.getGlobal().log(Level.SEVERE, "Error al obtener procesos en base de datos", ex);                                                                           
        } catch (ParseException ex) {
            Logger.getGlobal().log(Level.SEVERE, "Error al obtener procesos en base de datos", ex);                                                                                       
        }                  
       return datos;
    }

    void grabaFresaProceso(FresaProceso fresaProceso) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The date uses the same pattern as grabaProceso, so getProcesos can join the two rows
            // when both are given the same moment to the second; idFresa and the feed rate are
            // written into the SQL text and the material is bound.
            String sql = "INSERT INTO FRESAPROCESO (fecha,idFresa,material,maxFeedRate)" +
            "VALUES ('"+sdf.format(fresaProceso.getFecha())+"'," +
            "" + fresaProceso.getIdFresa() + "," +
            "?," +            
            + fresaProceso.getMaxFeedRate() + ");";            
            PreparedStatement sentencia = c.prepareStatement(sql);
            stmt = sentencia;
            sentencia.setString(1, String.valueOf(fresaProceso.getMaterial()));
            sentencia.executeUpdate();
            stmt.close();            
        } catch (SQLException ex) {
            Logger.getGlobal().log(Level.SEVERE, "Error al insertar fresa proceso en base de datos.", ex);                                    
        }            
    }

    /**
     * The int is compared with the stored id, so values outside the byte range match no row saved
     * by insertarFresa.
     */
    public Fresa getFresa(int idFresa) {
        Fresa fresa=null;            
        try {  
            ResultSet resultado = consultar("SELECT * FROM FRESAS WHERE id="+idFresa+";");            
            // With no row for that id the cutter stays null.
            if (resultado.next()) {
                byte   id = resultado.getByte("id");  
                float  diametro = resultado.getFloat("diametro");  
                String descripcion = resultado.getString("descripcion");                
                fresa = new Fresa(id, diametro, descripcion);
            }
            resultado.close();
            stmt.close();            
        } catch (SQLException ex) {
            Logger.getGlobal().log(Level.SEVERE, "Erro al obtener fresas de base de datos", ex);                                                                   
        }  
        return fresa;
    }
    
}

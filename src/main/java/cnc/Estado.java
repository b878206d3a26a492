/*
 * Counters and status strings for one G-code run: lines sent, still queued in the machine and to
 * process, the start time, speed and power, machine and connection state, and stop and pause
 * flags. enviaLinea and repiteLinea move the two sent counters together, and setLineaEnviada sets
 * both to one value. The derived getters work out processed lines, remaining lines and time
 * estimates from these counters and horaComienzo. Until setHoraComienzo is called, both time
 * getters return 0.
 */
package cnc;

import java.util.Date;

public class Estado {

    private int totalLineas = 0;
    private int lineasEnviadas = 0;
    private int lineasProcesar = 0;
    /**
     * Lines sent but not yet executed; getLineasProcesadas and getLineasRestantes subtract it from
     * the sent count.
     */
    private int lineasCola = 0;
    private Date horaComienzo;
    private int velocidadActual = 0;
    private int potenciaActual = 0;
    private String estadoMaquina;
    private String estadoConexion;
    private int lineaEnviada = 0;
    private boolean parar = false;
    private boolean pausa = false;

    public boolean isParar() {
        return parar;
    }

    public void setParar(boolean parar) {
        this.parar = parar;
    }

    public boolean isPausa() {
        return pausa;
    }

    public void setPausa(boolean pausa) {
        this.pausa = pausa;
    }

    public String getEstadoConexion() {
        return estadoConexion;
    }

    public void setEstadoConexion(String estadoConexion) {
        this.estadoConexion = estadoConexion;
    }

    public String getEstadoMaquina() {
        return estadoMaquina;
    }

    public void setEstadoMaquina(String estadoMaquina) {
        this.estadoMaquina = estadoMaquina;
    }

    public int getTotalLineas() {
        return totalLineas;
    }

    public void setTotalLineas(int totalLineas) {
        this.totalLineas = totalLineas;
    }

    public Date getHoraComienzo() {
        return horaComienzo;
    }

    public void setHoraComienzo(Date horaComienzo) {
        this.horaComienzo = horaComienzo;
    }

    public int getLineasEnviadas() {
        return lineasEnviadas;
    }

    public void setLineasEnviadas(int lineasEnviadas) {
        this.lineasEnviadas = lineasEnviadas;
    }

    public int getLineasProcesar() {
        return lineasProcesar;
    }

    public void setLineasProcesar(int lineasProcesar) {
        this.lineasProcesar = lineasProcesar;
    }

    /**
     * Estimates the time left in milliseconds by scaling the elapsed time by the ratio of lines to
     * process to lines sent. Returns 0 before any line is sent, which also avoids dividing by
     * zero.
     */
    public long getTiempoRestante() {
        if (horaComienzo == null) {
            return 0;
        }
        if (lineasEnviadas == 0) {
            return 0;
        }
        // With 60000 ms elapsed, 100 lines to process and 25 sent: 60000 * 100 / 25 = 240000,
        // minus 60000 gives 180000 ms left.
        return (getTiempoProceso() * lineasProcesar) / lineasEnviadas - getTiempoProceso();
    }

    /**
     * Elapsed milliseconds since horaComienzo, measured against the clock at the moment of the
     * call.
     */
    public long getTiempoProceso() {
        if (horaComienzo == null) {
            return 0;
        }
        Date hora = new Date();
        return Math.abs(hora.getTime() - horaComienzo.getTime());
    }

    public int getVelocidadActual() {
        return velocidadActual;
    }

    public void setVelocidadActual(int velocidadActual) {
        this.velocidadActual = velocidadActual;
    }

    public int getPotenciaActual() {
        return potenciaActual;
    }

    public void setPotenciaActual(int potenciaActual) {
        this.potenciaActual = potenciaActual;
    }

    void enviaLinea() {
        lineasEnviadas++;
        lineaEnviada++;
    }

    /**
     * Undoes one enviaLinea, for a line that has to be sent again.
     */
    void repiteLinea() {
        lineasEnviadas--;
        lineaEnviada--;
    }

    /**
     * With 100 lines to process, 30 sent and 5 still queued, 25 are done, so this gives 75.
     */
    public int getLineasRestantes() {
        return lineasProcesar - (lineasEnviadas - lineasCola);
    }

    public int getLineasCola() {
        return lineasCola;
    }

    public void setLineasCola(int lineasCola) {
        this.lineasCola = lineasCola;
    }

    public int getLineasProcesadas() {
        return lineasEnviadas - lineasCola;
    }

    public int getLineaEnviada() {
        return lineaEnviada;
    }

    /**
     * Sets both sent counters to the same value, for example to resume from a given line.
     */
    public void setLineaEnviada(int lineaEnviada) {
        this.lineaEnviada = lineaEnviada;
        lineasEnviadas = lineaEnviada;
    }
}

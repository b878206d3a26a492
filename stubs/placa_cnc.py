#!/usr/bin/env python3
"""Stand-in for the CNC controller board (a device this machine lacks); not the real board.

Creates a pseudo-terminal, links it at a fixed path (default /tmp/ttyCNC0) and answers like the
firmware it is started for: grbl, marlin, cnccontroller or txapuzas. It keeps the machine
position, the G92 offset, units, absolute/relative mode and spindle state. Each line typed on
standard input goes to the program as it is (e.g. "ALARM: Hard limit").

    python3 stubs/placa_cnc.py --firmware grbl [--puerto /tmp/ttyCNC0] [--superficie -20]
                               [--registro lineas.txt]
"""
import argparse, os, pty, re, select, signal, sys, time, tty

ARRANQUE = "Grbl 0.9j ['$' for help]"
RECORRIDO = (300.0, 200.0, 0.0)  # fin de carrera de X, Y y Z (coordenadas de maquina)
AJUSTES = [(0, "10", "step pulse, usec"), (1, "25", "step idle delay, msec"),
           (2, "0", "step port invert mask:00000000"), (3, "0", "dir port invert mask:00000000"),
           (4, "0", "step enable invert, bool"), (5, "0", "limit pins invert, bool"),
           (6, "0", "probe pin invert, bool"), (10, "3", "status report mask:00000011"),
           (11, "0.010", "junction deviation, mm"), (12, "0.002", "arc tolerance, mm"),
           (13, "0", "report inches, bool"), (20, "0", "soft limits, bool"),
           (21, "0", "hard limits, bool"), (22, "0", "homing cycle, bool"),
           (23, "0", "homing dir invert mask:00000000"), (24, "25.000", "homing feed, mm/min"),
           (25, "500.000", "homing seek, mm/min"), (26, "250", "homing debounce, msec"),
           (27, "1.000", "homing pull-off, mm"), (100, "250.000", "x, step/mm"),
           (101, "250.000", "y, step/mm"), (102, "250.000", "z, step/mm"),
           (110, "500.000", "x max rate, mm/min"), (111, "500.000", "y max rate, mm/min"),
           (112, "500.000", "z max rate, mm/min"), (120, "10.000", "x accel, mm/sec^2"),
           (121, "10.000", "y accel, mm/sec^2"), (122, "10.000", "z accel, mm/sec^2")]


class Placa:
    def __init__(self, firmware, superficie):
        self.firmware, self.superficie = firmware, superficie
        self.pos, self.offset = [0.0, 0.0, 0.0], [0.0, 0.0, 0.0]
        self.pulgadas, self.relativo, self.motor = False, False, False
        self.avance, self.ajustes = 500.0, {n: v for n, v, _ in AJUSTES}
        self.movimientos = []  # (origen, destino, segundos) en cola
        self.inicio, self.reloj, self.parado = 0.0, 0.0, False

    def posicion(self):
        """Posicion de maquina, a mitad del movimiento en curso si lo hay."""
        while self.movimientos and self.reloj - self.inicio >= self.movimientos[0][2]:
            self.inicio += self.movimientos.pop(0)[2]
        if not self.movimientos:
            self.inicio = self.reloj
            return list(self.pos)
        a, b, t = self.movimientos[0]
        f = (self.reloj - self.inicio) / t
        return [a[i] + (b[i] - a[i]) * f for i in range(3)]

    def mueve(self, destino, velocidad):
        origen = self.movimientos[-1][1] if self.movimientos else self.posicion()
        d = sum((destino[i] - origen[i]) ** 2 for i in range(3)) ** 0.5
        if d > 0:
            self.movimientos.append((origen, list(destino), d / velocidad * 60))
        self.pos = list(destino)

    def para(self):
        self.pos, self.movimientos = self.posicion(), []

    def trabajo(self, p):
        return [p[i] - self.offset[i] for i in range(3)]

    def estado(self):
        m = self.posicion()
        e = "Hold" if self.parado else ("Run" if self.movimientos else "Idle")
        t = ",".join("%.3f" % v for v in self.trabajo(m))
        return "<%s,MPos:%s,WPos:%s,Buf:%d,RX:0>" % (e, ",".join("%.3f" % v for v in m), t,
                                                     len(self.movimientos))

    def informe(self):
        return "S: X:%.3f Y:%.3f Z:%.3f" % tuple(self.trabajo(self.pos))

    def responde(self, linea):
        """Respuestas a una linea recibida; la ultima es la que la termina."""
        if self.firmware == "txapuzas":
            return ["ok"]
        linea = re.sub(r"\(.*?\)|;.*", "", linea).replace(" ", "").upper()
        if self.firmware == "grbl" and linea.startswith("$"):
            return self.sistema(linea)
        palabras = dict(re.findall(r"([A-Z])([-+]?[0-9.]*)", linea))
        codigos = re.findall(r"([GM])([0-9.]+)", linea)
        valor = lambda l: float(palabras[l]) * (25.4 if self.pulgadas else 1)
        respuestas = []
        for letra, n in codigos:
            c = letra + n.rstrip("0").rstrip(".") if "." in n else letra + str(int(n))
            if c in ("G20", "G21"):
                self.pulgadas = c == "G20"
            elif c in ("G90", "G91"):
                self.relativo = c == "G91"
            elif c == "G92":
                for i, eje in enumerate("XYZ"):
                    if eje in palabras:
                        self.offset[i] = self.pos[i] - valor(eje)
            elif c == "G38.2" and "Z" in palabras:
                z = valor("Z") + (self.pos[2] if self.relativo else self.offset[2])
                z = max(z, self.superficie)
                self.mueve(self.pos[:2] + [z], float(palabras.get("F", self.avance)))
                return ["[PRB:%.3f,%.3f,%.3f:%d]" % (self.pos[0], self.pos[1], z,
                                                     z == self.superficie), "ok"]
            elif c == "G4":  # pausa: la placa no responde hasta que acaba (P en s en grbl, en ms en el resto)
                time.sleep(float(palabras.get("P") or 0) / (1 if self.firmware == "grbl" else 1000))
            elif c in ("M3", "M4", "M5"):
                self.motor = c != "M5"
                if self.firmware == "cnccontroller":
                    respuestas.append("CNC:Motor ON" if self.motor else "CNC:Motor OFF")
            elif c == "M115":
                return {"grbl": ["ok"], "marlin": [
                    "FIRMWARE_NAME:Marlin 1.0.0 PROTOCOL_VERSION:1.0 MACHINE_TYPE:Fresadora"
                    " EXTRUDER_COUNT:1", "ok"],
                        "cnccontroller": ["FIRMWARE CNCController VERSION: 1.0.12", "ok"]}[self.firmware]
            elif c == "M105" and self.firmware != "grbl":
                return ["ok T:25.0 /0.0"] if self.firmware == "marlin" else ["T:25.0", "ok"]
            elif self.firmware == "cnccontroller" and c in ("M90", "M91", "M92", "M93", "M94"):
                destino = list(self.pos)
                if c == "M90":
                    destino[2] = self.superficie
                    if "H" in palabras:
                        self.offset[2] = self.superficie - valor("H")
                elif c == "M91":
                    destino[:2] = [0.0, 0.0]
                else:
                    i = int(n) - 92
                    destino[i] = RECORRIDO[i]
                self.mueve(destino, float(palabras.get("F", self.avance)))
                return [self.informe(), "ok"]
        if any(e in palabras for e in "XYZ"):
            base = self.movimientos[-1][1] if self.movimientos else self.pos
            destino = list(base)
            for i, eje in enumerate("XYZ"):
                if eje in palabras:
                    destino[i] = base[i] + valor(eje) if self.relativo else valor(eje) + self.offset[i]
            if "F" in palabras:
                self.avance = float(palabras["F"])
            rapido = ("G", "0") in codigos or ("G", "00") in codigos
            self.mueve(destino, float(self.ajustes[110]) if rapido else self.avance)
        return respuestas + ["ok"]

    def sistema(self, linea):
        if linea == "$$":
            return ["$%d=%s (%s)" % (n, self.ajustes[n], d) for n, _, d in AJUSTES] + ["ok"]
        m = re.match(r"\$(\d+)=([-0-9.]+)$", linea)
        if m:
            self.ajustes[int(m.group(1))] = m.group(2)
        elif linea == "$H":
            self.mueve([0.0, 0.0, self.pos[2]], float(self.ajustes[25]))
        return ["ok"]


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--firmware", default="grbl",
                      choices=["grbl", "marlin", "cnccontroller", "txapuzas"])
    parser.add_argument("--puerto", default="/tmp/ttyCNC0")
    parser.add_argument("--superficie", type=float, default=-20.0,
                      help="Z de maquina de la superficie que encuentra la sonda")
    parser.add_argument("--registro", help="fichero en el que se apunta cada linea recibida")
    args = parser.parse_args()
    placa = Placa(args.firmware, args.superficie)
    signal.signal(signal.SIGTERM, lambda *_: sys.exit(0))
    maestro, esclavo = pty.openpty()
    tty.setraw(esclavo)
    if os.path.lexists(args.puerto):
        os.remove(args.puerto)
    os.symlink(os.ttyname(esclavo), args.puerto)
    os.close(esclavo)  # sin nadie al otro lado el maestro da POLLHUP: asi se ve cuando se abre
    sondeo = select.poll()
    sondeo.register(maestro, select.POLLIN)
    abierto, arranque, recibido, antes = False, None, b"", time.time()
    entradas = [sys.stdin]
    escribe = lambda lineas: os.write(maestro, "".join(l + "\r\n" for l in lineas).encode())

    def inyecta():
        if select.select(entradas, [], [], 0)[0]:
            inyectada = sys.stdin.readline()
            if not inyectada:
                entradas.clear()  # sin entrada estandar no hay nada que inyectar
            elif abierto:
                escribe([inyectada.rstrip("\r\n")])
    print("placa %s en %s" % (args.firmware, args.puerto), flush=True)
    try:
        while True:
            ahora = time.time()
            if not placa.parado:
                placa.reloj += ahora - antes
            antes = ahora
            eventos = dict(sondeo.poll(20))
            if eventos.get(maestro, 0) & select.POLLHUP:
                abierto, recibido = False, b""
                time.sleep(0.02)
            elif not abierto:
                # la placa se reinicia al abrir el puerto y saluda al acabar de arrancar
                abierto, arranque = True, ahora + 0.5
            if abierto and args.firmware == "grbl" and arranque and ahora >= arranque:
                escribe([ARRANQUE])
                arranque = None
            if abierto and eventos.get(maestro, 0) & select.POLLIN:
                for b in os.read(maestro, 1024):
                    c = bytes([b])
                    if args.firmware == "grbl" and c in b"?!~\x18":
                        if c == b"?":
                            escribe([placa.estado()])
                        elif c == b"\x18":
                            placa.para()
                            placa.parado, recibido = False, b""
                            escribe([ARRANQUE])
                        else:
                            placa.parado = c == b"!"
                    elif c in b"\r\n":
                        if recibido.strip():
                            if args.registro:
                                with open(args.registro, "a") as registro:
                                    registro.write(recibido.decode(errors="replace").strip() + "\n")
                            respuestas = placa.responde(recibido.decode(errors="replace").strip())
                            # lo tecleado mientras la placa atendia la linea (p. ej. una parada de
                            # emergencia durante una pausa G4) sale antes que su respuesta
                            inyecta()
                            escribe(respuestas)
                        recibido = b""
                    else:
                        recibido += c
            inyecta()
    except KeyboardInterrupt:
        pass
    finally:
        os.remove(args.puerto)


if __name__ == "__main__":
    main()

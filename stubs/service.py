#!/usr/bin/env python3
"""Stand-in for the program's web service (service.example and client.example), which can't be had.

A small working replacement of what the client calls (shared/PROTOCOL.md): accounts and sessions,
the user's song store, the shared gear library and the user's preset archive, all kept as files in
a data folder. Billing is a plain stand-in that always answers unpaid: no ticket grants PrivPrint or
PrivExport, paid levels are declined, and only the free level creates an account.

    python3 stubs/service.py [--host 127.0.0.1] [--port 443] [--data DIR] [--tls DIR]

At first start openssl and keytool make a key, a self-signed certificate for both host names and a
PKCS12 truststore (password "teaboy") in the TLS folder. The gear library is seeded from
stubs/library. A file motd.txt in the data folder is the message of the day.
"""
import argparse, datetime, hashlib, http.server, json, os, secrets, shutil, ssl, subprocess, sys
import threading, urllib.parse
from xml.sax.saxutils import escape, quoteattr
import xml.etree.ElementTree as ET

HERE = os.path.dirname(os.path.abspath(__file__))
TRUST_PASSWORD = "teaboy"
# Billing stand-in: the levels offered. Only the free one ("0.0") ever creates an account.
LEVELS = [("0.0", "Free", "Monthly", "1", "0.00"), ("1.0", "Member", "Monthly", "1", "9.99"),
          ("2.0", "Member", "6 Month", "6", "49.99")]


def make_tls(tls):
    """Key, self-signed certificate and truststore, made once."""
    cert, key, store = (os.path.join(tls, n) for n in ("cert.pem", "key.pem", "truststore.p12"))
    if os.path.exists(store):
        return cert, key
    os.makedirs(tls, exist_ok=True)
    subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "3650",
                    "-keyout", key, "-out", cert, "-subj", "/CN=service.example",
                    "-addext", "subjectAltName=DNS:service.example,DNS:client.example"],
                   check=True, capture_output=True)
    tmp = store + ".tmp"
    subprocess.run(["keytool", "-importcert", "-noprompt", "-alias", "teaboy-service", "-file", cert,
                    "-keystore", tmp, "-storetype", "PKCS12", "-storepass", TRUST_PASSWORD],
                   check=True, capture_output=True)
    os.replace(tmp, store)
    return cert, key


def enc(value):
    """Attribute values the client URL-decodes."""
    return quoteattr(urllib.parse.quote_plus(value, safe="/:,#"))


def safe_name(name):
    """One path component: no separators, no dot names."""
    name = name.replace("/", "_").replace("\\", "_")
    return "_" + name if name in ("", ".", "..") else name


class Store:
    def __init__(self, data):
        self.data = data
        self.lock = threading.RLock()
        self.sessions = {}
        self.library = os.path.join(data, "library")
        if not os.path.isdir(self.library):
            shipped = os.path.join(HERE, "library")
            if os.path.isdir(shipped):
                shutil.copytree(shipped, self.library)
            else:
                os.makedirs(self.library)
        os.makedirs(os.path.join(data, "users"), exist_ok=True)

    def user_dir(self, user):
        return os.path.join(self.data, "users", safe_name(user))

    def account(self, user):
        path = os.path.join(self.user_dir(user), "account.json")
        if not user or not os.path.exists(path):
            return None
        with open(path) as f:
            return json.load(f)

    def write_json(self, path, obj):
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, "w") as f:
            json.dump(obj, f)

    def song_dir(self, user, song):
        return os.path.join(self.user_dir(user), "songs", safe_name(song))

    def inside(self, base, rel):
        path = os.path.normpath(os.path.join(base, rel.lstrip("/")))
        if path != base and not path.startswith(base + os.sep):
            raise KeyError(rel)
        return path


class Handler(http.server.BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    store = None

    def setup(self):
        super().setup()
        self.request.do_handshake()  # here, on the request's own thread

    def log_message(self, fmt, *args):
        if os.environ.get("TEABOY_SERVICE_LOG"):
            sys.stderr.write("service: " + (fmt % args) + "\n")

    def reply(self, code, body=b"", ctype="text/xml; charset=UTF-8", cookie=None):
        if isinstance(body, str):
            body = body.encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.send_header("Connection", "keep-alive")
        if cookie:
            self.send_header("Set-Cookie", "PHPSESSID=%s; path=/" % cookie)
        self.end_headers()
        self.wfile.write(body)

    def session_user(self):
        for part in self.headers.get("Cookie", "").split(";"):
            name, _, value = part.strip().partition("=")
            if name == "PHPSESSID":
                return self.store.sessions.get(value)
        return None

    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length)
        script = urllib.parse.urlparse(self.path).path.lstrip("/")
        try:
            if self.headers.get("Content-Type", "").startswith("multipart/form-data"):
                params = {k[len("teaboy-"):].lower(): v.encode("latin-1").decode("utf-8")
                          for k, v in self.headers.items() if k.lower().startswith("teaboy-")}
                start = raw.find(b"\r\n\r\n") + 4
                end = raw.rfind(b"\r\n--")
                self.upload(script, params, raw[start:end] if 4 <= start <= end else b"")
            else:
                form = urllib.parse.parse_qs(raw.decode("latin-1"), keep_blank_values=True,
                                             encoding="utf-8")
                self.form_command(script, {k: v[0] for k, v in form.items()})
        except KeyError:
            self.reply(404, "<error>not found</error>")

    def form_command(self, script, p):
        cmd = p.get("cmd", "")
        s = self.store
        if script == "loginForm.php" and cmd == "login":
            return self.login(p)
        if script == "subscribe.php" and cmd == "subscriptionlevels":
            return self.reply(200, "<Levels>%s</Levels>" % "".join(
                '<SubType id="%s" name="%s" period="%s" length="%s" cost="%s"/>' % level
                for level in LEVELS))
        if script == "subscribe.php" and cmd == "setsubscription":
            return self.subscribe(p)
        user = self.session_user()
        if user is None:
            return self.reply(401, "<error>not logged in</error>")
        with s.lock:
            if script == "songCmd.php" and cmd == "list":
                return self.reply(200, "<SongList>%s</SongList>" % "".join(self.song_entries(user)))
            if script == "songCmd.php" and cmd == "fetch":
                return self.send_file(s.inside(s.song_dir(user, p["song"]), p["path"]))
            if script == "songCmd.php" and cmd == "delete":
                shutil.rmtree(s.song_dir(user, p["song"]), ignore_errors=True)
                return self.reply(200, "<ok/>")
            if script == "gearCmd.php" and cmd == "list":
                return self.reply(200, "<GearList>%s</GearList>" % "".join(self.gear_entries()))
            if script == "gearCmd.php" and cmd == "fetch":
                return self.send_file(s.inside(s.library, p["path"]))
            if script == "accountCmd.php" and cmd == "fetchPresets":
                path = os.path.join(s.user_dir(user), "presetsArchive.xml")
                if os.path.exists(path):
                    return self.send_file(path)
                return self.reply(200, "<PresetArchive/>")
        self.reply(400, "<error>unknown command</error>")

    def send_file(self, path):
        if not os.path.isfile(path):
            raise KeyError(path)
        with open(path, "rb") as f:
            self.reply(200, f.read(), "application/octet-stream")

    def login(self, p):
        s = self.store
        acct = s.account(p.get("username", ""))
        if acct is None or acct["password"] != p.get("password", "").lower():
            return self.reply(401, "<error>bad credentials</error>")
        sid = secrets.token_hex(16)
        with s.lock:
            s.sessions[sid] = p["username"]
        motd = ""
        motd_file = os.path.join(s.data, "motd.txt")
        if os.path.exists(motd_file):
            with open(motd_file, encoding="utf-8") as f:
                motd = f.read().strip()
        # Unpaid: PrivPrint and PrivExport are always empty.
        ticket = ("<Ticket><MOTD>%s</MOTD><PrivPrint/><PrivExport/><Member>%s</Member>"
                  "<Registered>%s</Registered><Expire>%s</Expire></Ticket>" %
                  (escape(motd), escape(acct["member"]), escape(acct["registered"]),
                   escape(acct.get("expire", ""))))
        self.reply(200, ticket, cookie=sid)

    def subscribe(self, p):
        s = self.store
        user = p.get("username", "")
        if p.get("ccsubid") != "0.0":
            return self.reply(200, "<Ticket><Status>declined</Status><Message>Payment declined: this "
                              "service takes no payments, so only the Free level (unpaid) can be "
                              "chosen.</Message></Ticket>")
        with s.lock:
            if not user or s.account(user) is not None:
                return self.reply(200, "<Ticket><Status>exists</Status><Message>%s</Message></Ticket>"
                                  % escape("The user name \"%s\" is not available." % user))
            today = datetime.date.today().strftime("%m/%d/%Y")
            s.write_json(os.path.join(s.user_dir(user), "account.json"), {
                "password": hashlib.md5(p.get("password", "").encode("utf-8")).hexdigest(),
                "email": p.get("email", ""), "member": "Free", "registered": today, "expire": ""})
        self.reply(200, "<Ticket><Status/><Message/><Member>Free</Member><Registered>%s</Registered>"
                   "<Expire/></Ticket>" % today)

    def song_entries(self, user):
        songs = os.path.join(self.store.user_dir(user), "songs")
        for name in sorted(os.listdir(songs)) if os.path.isdir(songs) else []:
            meta = self.song_meta(user, name)
            tboy = os.path.join(songs, name, name + ".tboy")
            info = {}
            if os.path.exists(tboy):
                try:
                    found = ET.parse(tboy).getroot().find("Info")
                    info = dict(found.attrib) if found is not None else {}
                except ET.ParseError:
                    pass
            info.setdefault("Song", name)
            info["Version"] = str(meta.get("version", 0))
            info["SongID"] = str(meta.get("songid", ""))
            attrs = "".join(" %s=%s" % (k, enc(v)) for k, v in info.items())
            yield '<Song name=%s><Info%s/></Song>' % (enc(name), attrs)

    def song_meta(self, user, song):
        path = os.path.join(self.store.song_dir(user, song), "meta.json")
        if not os.path.exists(path):
            return {}
        with open(path) as f:
            return json.load(f)

    def gear_entries(self):
        lib = self.store.library
        for folder, _dirs, files in sorted(os.walk(lib)):
            if "Gear.xml" not in files:
                continue
            try:
                attrs = dict(ET.parse(os.path.join(folder, "Gear.xml")).getroot().attrib)
            except ET.ParseError:
                continue
            attrs["path"] = os.path.relpath(folder, lib).replace(os.sep, "/")
            yield "<Gear%s/>" % "".join(" %s=%s" % (k, enc(v)) for k, v in attrs.items())

    def upload(self, script, params, body):
        s = self.store
        user = self.session_user()
        if user is None:
            return self.reply(401, "<error>not logged in</error>")
        path = params.get("path", "")
        with s.lock:
            if script == "songUpload.php":
                song = params["song"]
                folder = s.song_dir(user, song)
                self.write(s.inside(folder, path), path, body)
                meta = self.song_meta(user, song)
                if "songid" not in meta:
                    counter = os.path.join(s.data, "songid.txt")
                    last = int(open(counter).read()) if os.path.exists(counter) else 0
                    with open(counter, "w") as f:
                        f.write(str(last + 1))
                    meta["songid"] = str(last + 1)
                if path.endswith(".tboy"):
                    meta["version"] = meta.get("version", 0) + 1
                s.write_json(os.path.join(folder, "meta.json"), meta)
                return self.reply(200, "<songid>%s</songid>" % meta["songid"])
            if script == "gearUpload.php":
                self.write(s.inside(s.library, path), path, body)
                return self.reply(200, "<ok/>")
            if script == "userUpload.php" and path == "presetsArchive.xml":
                self.write(os.path.join(s.user_dir(user), "presetsArchive.xml"), path, body)
                return self.reply(200, "<ok/>")
        raise KeyError(script)

    def write(self, target, path, body):
        if path.endswith("/"):
            os.makedirs(target, exist_ok=True)
            return
        os.makedirs(os.path.dirname(target), exist_ok=True)
        with open(target, "wb") as f:
            f.write(body)


class Server(http.server.ThreadingHTTPServer):
    daemon_threads = True

    def handle_error(self, request, client_address):
        # A probe that connects without TLS, or a client that hangs up, is not worth a trace.
        if not isinstance(sys.exc_info()[1], (ssl.SSLError, ConnectionError)):
            super().handle_error(request, client_address)


def main():
    ap = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    ap.add_argument("--host", default="127.0.0.1")
    ap.add_argument("--port", type=int, default=443)
    ap.add_argument("--data", default=os.path.join(HERE, "var", "data"))
    ap.add_argument("--tls", default=os.path.join(HERE, "var", "tls"))
    args = ap.parse_args()
    cert, key = make_tls(args.tls)
    os.makedirs(args.data, exist_ok=True)
    Handler.store = Store(os.path.abspath(args.data))
    server = Server((args.host, args.port), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(cert, key)
    server.socket = context.wrap_socket(server.socket, server_side=True, do_handshake_on_connect=False)
    print("service on %s:%d, data in %s" % (args.host, args.port, args.data), flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()

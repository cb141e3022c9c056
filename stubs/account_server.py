#!/usr/bin/env python3
"""Stand-in for the account API (/oauth, /userconfigs) and the update feed
(/com.zalroria.filesync.json), which can't be had here. It serves 127.0.0.1 only,
keeps its accounts in memory, and prints each PIN it sends, in place of the email.

    python3 stubs/account_server.py [--port 0] [--version 1.1.9]

It first prints "listening on http://127.0.0.1:PORT", then "PIN <email> <pin>" lines.
Point the app at it with -Dfilesync.account.url=http://127.0.0.1:PORT and
-Dfilesync.update.url=http://127.0.0.1:PORT."""
import argparse
import json
import secrets
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

accounts = {}  # email -> {"password": str or None, "address": str or None}
pins = {}  # email -> (pin, device)
sessions = {}  # token -> (email, device)


class Handler(BaseHTTPRequestHandler):
    def reply(self, status, body=None):
        data = json.dumps(body if body is not None else {}).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        if self.path == "/com.zalroria.filesync.json":
            self.reply(200, {"version": self.server.version})
        else:
            self.reply(404)

    def do_POST(self):
        try:
            body = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"{}")
        except ValueError:
            return self.reply(400)
        email, token, action = body.get("email", ""), body.get("token", ""), body.get("action")
        if self.path == "/oauth":
            if action is None and "pin" not in body:
                pin = "%06d" % secrets.randbelow(1000000)
                pins[email] = (pin, body.get("deviceName", ""))
                print("PIN", email, pin, flush=True)
                return self.reply(200, {"success": True})
            if action is None:
                pin, device = pins.get(email, (None, None))
                if pin is None or body.get("pin") != pin or body.get("deviceName") != device:
                    return self.reply(401)
                del pins[email]
                accounts.setdefault(email, {"password": None, "address": None})
                sessions[token] = (email, device)
                return self.reply(200, {"success": True})
            if action == "passwordLogin":
                account = accounts.get(email)
                if account is None or account["password"] is None or account["password"] != body.get("password"):
                    return self.reply(401)
                sessions[token] = (email, "Android")
                return self.reply(200, {"success": True})
        session = sessions.get(token)
        if session is None or session[0] != email:
            return self.reply(401)
        account = accounts[email]
        if self.path == "/oauth" and action == "checkSession":
            return self.reply(200, {"success": True, "hasPassword": account["password"] is not None, "deviceName": session[1]})
        if self.path == "/oauth" and action in ("createPassword", "changePassword"):
            if action == "changePassword" and body.get("oldPassword") != account["password"]:
                return self.reply(200, {"success": False})
            account["password"] = body.get("password")
            return self.reply(200, {"success": True})
        if self.path == "/userconfigs" and action == "upload":
            account["address"] = (body.get("mIPResponse") or {}).get("address")
            return self.reply(200, {"success": True})
        if self.path == "/userconfigs" and action == "download":
            if not account["address"]:
                return self.reply(404)
            return self.reply(200, {"address": account["address"]})
        self.reply(404)

    def log_message(self, *args):
        pass


def main():
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, default=0)
    parser.add_argument("--version", default="1.1.9")
    options = parser.parse_args()
    server = ThreadingHTTPServer(("127.0.0.1", options.port), Handler)
    server.version = options.version
    print("listening on http://127.0.0.1:%d" % server.server_port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()

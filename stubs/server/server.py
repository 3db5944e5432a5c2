#!/usr/bin/env python3
"""Stand-in for the app's backend: a small working replacement of the service that
app/api/ServerApi posts to (http://HOST/api/cht/<action> and /api/tmc/<action>) and of the push
service behind network/WebService and network.ApiClient (http://HOST/api/Push/...).

Start:  python3 stubs/server/server.py [--port 8765] [--state FILE]
The app finds it through the system property naviking.server (default http://127.0.0.1:8765/).

Requests carry {"input_code": ..., "input_datas": [...]} and replies are
{"output_code": n, "output_data": [...]}, as the app's request and result classes build and read
them. GetPass signs in (device id, account and password, or member token) and hands out the code
that later requests send as input_code; an unknown code is answered with -4, so the app signs in
again. What the app sends (favourites and tags, trip plans, reservations, reviews reports, member
profiles and settings, device info, push tokens and logs) is kept in memory, and in FILE with
--state, and later calls answer from it; searches and look-ups answer from data.json beside this
file. Licence, trial, registration and device-activation actions always refuse. Verification
codes are a plain stand-in: the code sent is always 1234, four digits as the app's code screens take.
"""
import argparse
import base64
import io
import json
import math
import os
import threading
import time
import uuid
import zipfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
CAPTCHA = "1234"
REFUSED = -1          # licence, trial, registration and activation answers: never 1, never -4 or 0
AUTH_FAILED = -4      # unknown input code or wrong sign-in: the app signs in again
DUPLICATE_REPORT = -4803
ALREADY_REGISTERED = -4003  # a number asked to register again: the app sends the member back to sign in


class Store:
    """What the server was sent, by kind; saved to a JSON file after each change when one is given."""

    KINDS = ("accounts", "members", "sessions", "captchas", "favorites", "fav_backups", "options",
             "hac_options", "plans", "reservations", "reports", "tracking", "devices",
             "tmc_uploads", "push_tokens", "push_logs")

    def __init__(self, path=None):
        self.path = path
        self.lock = threading.RLock()
        self.data = {k: {} for k in self.KINDS}
        for k in ("reports", "tracking", "tmc_uploads", "push_logs"):
            self.data[k] = []
        if path and os.path.exists(path):
            with open(path, encoding="utf-8") as f:
                self.data.update(json.load(f))

    def __getitem__(self, kind):
        return self.data[kind]

    def save(self):
        if self.path:
            tmp = self.path + ".tmp"
            with open(tmp, "w", encoding="utf-8") as f:
                json.dump(self.data, f, ensure_ascii=False, indent=1)
            os.replace(tmp, self.path)


def ok(*items):
    return 1, list(items)


def fail(code, msg=""):
    return code, [{"msg": msg}]


def first(datas):
    return datas[0] if datas and isinstance(datas[0], dict) else {}


def now():
    return int(time.time())


def distance_m(lat1, lon1, lat2, lon2):
    r = 6371000.0
    p1, p2 = math.radians(lat1), math.radians(lat2)
    dp, dl = p2 - p1, math.radians(lon2 - lon1)
    a = math.sin(dp / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(dl / 2) ** 2
    return 2 * r * math.asin(math.sqrt(a))


def to_float(value, default=0.0):
    try:
        return float(value)
    except (TypeError, ValueError):
        return default


def to_int(value, default=0):
    try:
        return int(value)
    except (TypeError, ValueError):
        return default


def version_tuple(text):
    return tuple(to_int(p) for p in str(text).split(".") if p.strip() != "")


def page(items, datas):
    """page_index counts from 1; page_rows 0 or missing means every item."""
    d = first(datas)
    rows = to_int(d.get("page_rows"), 0)
    index = max(to_int(d.get("page_index"), 1), 1)
    if rows <= 0:
        return items
    return items[(index - 1) * rows:index * rows]


class Backend:
    def __init__(self, data, store):
        self.data = data
        self.store = store
        self.pois = {p["uk"]: p for p in data["pois"]}

    # ---- sign-in -------------------------------------------------------------------------
    def new_session(self, identity):
        code = uuid.uuid4().hex
        self.store["sessions"][code] = identity
        return code

    def identity_of(self, input_code):
        return self.store["sessions"].get(input_code) if input_code else None

    def get_pass(self, datas):
        d = first(datas)
        kind = to_int(d.get("type"))
        did = d.get("did") or ""
        if kind == 3:
            if not did:
                return fail(AUTH_FAILED, "no device id")
            return ok({"code": self.new_session("device:" + did), "msg": ""})
        if kind == 2:
            account = d.get("account") or ""
            stored = self.store["accounts"].get(account)
            if stored is None or stored.get("password") != clean_b64(d.get("password")):
                return fail(AUTH_FAILED, "Wrong account or password")
            return ok({"code": self.new_session("account:" + account), "msg": ""})
        if kind == 1:
            token = d.get("token") or ""
            if token not in self.store["members"]:
                return AUTH_FAILED, [{"msg": "This member is not registered", "code": ""}]
            return ok({"code": self.new_session("member:" + token), "msg": ""})
        return fail(AUTH_FAILED, "unknown sign-in type")

    # ---- licence, trial, registration, activation: always refused -------------------------
    def refuse(self, who, datas):
        return REFUSED, [{"result": 0, "msg": "Not available on this server"}]

    # ---- look-ups from data.json ---------------------------------------------------------
    def poi_summary(self, p):
        reviews = [r for r in self.data["reviews"] if r["uk"] == p["uk"]]
        return {"poiid": p["poiid"], "name": p["name"], "mcn": p.get("mcn", ""), "cn": p.get("cn", ""),
                "rating": p.get("rating", ""), "reviews_count": str(len(reviews)), "tel": p.get("tel", ""),
                "address": p.get("address", ""), "lat": str(p["lat"]), "lon": str(p["lon"]),
                "cp_content": "1" if p.get("cpid") else "", "Description": p.get("Description", ""),
                "poi_no": p["poiid"], "uk": p["uk"]}

    def reviews_of(self, uk, datas):
        items = [dict((k, v) for k, v in r.items() if k not in ("uk", "official"))
                 for r in self.data["reviews"] if r["uk"] == uk]
        return {"max": len(items), "reviews_datas": page(items, datas)}

    def here(self, value):
        """data.json's addresses of files (photos, camera pictures) name server.example: they are at this server."""
        return value.replace("http://server.example/", self.base) if isinstance(value, str) else value

    def photos_of(self, uk, datas):
        items = [dict((k, self.here(v) if k.startswith("img_url") else v)
                      for k, v in p.items() if k not in ("uk", "official"))
                 for p in self.data["photos"] if p["uk"] == uk]
        return {"max": len(items), "photo_datas": page(items, datas)}

    def coupon(self, cpid, identity=None):
        for c in self.data["coupons"]:
            if c["cpid"] == cpid:
                return c
        return None

    def poi_rich_content(self, who, datas):
        uk = first(datas).get("uk")
        p = self.pois.get(uk)
        if p is None:
            return fail(REFUSED, "no such place")
        wrap = lambda obj: {"output_code": 1, "output_data": [obj]}
        parts = [{"GetPOIInfo": wrap(self.poi_summary(p))},
                 {"GetPOIDetail": wrap(dict({"url": "", "url_localking": "", "credit_card_info": "",
                                             "shuttleBus_guide": "", "drive_guide": "", "traffic_guide": "",
                                             "equipment": []}, **p.get("detail", {})))},
                 {"GetPhotos": wrap(self.photos_of(uk, datas))},
                 {"GetReviews": wrap(self.reviews_of(uk, datas))},
                 {"GetReviewAvgInfo": wrap(p.get("transit", {}))}]
        c = self.coupon(p.get("cpid"))
        if c is not None:
            parts.append({"GetPOICPInfo": wrap(c)})
        return 1, parts

    def poi_search_list(self, who, datas):
        out = []
        for d in datas:
            p = self.pois.get(d.get("uk"))
            if p is None:
                continue
            rank = p.get("rank", {})
            out.append({"uk": p["uk"], "rank": rank.get("rank", ""),
                        "reviews_count": str(sum(1 for r in self.data["reviews"] if r["uk"] == p["uk"])),
                        "coupon": rank.get("coupon", ""), "booking_tag": rank.get("booking_tag", 0),
                        "congestionLevel": rank.get("congestionLevel", 0)})
        return 1, out

    def uk_codes(self, datas):
        return {d.get("ukcode") for d in datas}

    def gas_stations(self, who, datas):
        wanted = self.uk_codes(datas)
        return 1, [{"ukcode": p["uk"], "gasself": p["gas"]["gasself"], "gasbusiness": p["gas"]["gasbusiness"]}
                   for p in self.data["pois"] if p["uk"] in wanted and "gas" in p]

    def parking(self, who, datas):
        wanted = self.uk_codes(datas)
        return 1, [dict({"name": p["name"], "address": p["address"], "tel": p["tel"], "ukcode": p["uk"],
                         "lat": p["lat"], "lon": p["lon"]}, **p["parking"])
                   for p in self.data["pois"] if p["uk"] in wanted and "parking" in p]

    def review_avg(self, who, datas):
        p = self.pois.get(first(datas).get("uk"))
        if p is None:
            return fail(REFUSED, "no such place")
        return ok(p.get("transit", {}))

    def reviews(self, who, datas):
        return ok(self.reviews_of(first(datas).get("uk"), datas))

    def photos(self, who, datas):
        return ok(self.photos_of(first(datas).get("uk"), datas))

    def oil_price(self, who, datas):
        return 1, list(self.data["oil_prices"])

    def online_coupons(self, who, datas):
        d = first(datas)
        since = to_int(d.get("updatetime"), 0)
        # The position comes in millionths of a degree.
        lat, lon = to_float(d.get("lat"), None), to_float(d.get("lon"), None)
        lat, lon = (lat / 1e6, lon / 1e6) if lat is not None and lon is not None else (lat, lon)
        today = time.strftime("%Y-%m-%d")
        items = [c for c in self.data["coupons"] if c["enddt"] >= today and c.get("updatetime", 0) >= since]
        if lat is not None and lon is not None:
            items.sort(key=lambda c: distance_m(lat, lon, c["lat"], c["lon"]))
        keys = ("cpid", "startdt", "enddt", "title", "marketingtitle", "picurl", "cptype", "limitdays", "name",
                "receivenum", "leftnum", "price_msg", "price")
        return 1, [{k: c[k] for k in keys} for c in items]

    def coupon_content(self, who, datas):
        c = self.coupon(to_int(first(datas).get("cpid"), -1))
        if c is None:
            return fail(REFUSED, "no such coupon")
        out = dict(c)
        # Its place as a JSON string, in the keys the app's PoiListParser reads; no coupon is got through here.
        p = self.pois[c["uk"]]
        out["pois"] = json.dumps([{"poiid": p["poiid"], "name": p["name"], "location": "%s,%s" % (p["lat"], p["lon"]),
                                   "subbranch": "", "address": p.get("address", ""), "tel": p.get("tel", ""), "uk": p["uk"],
                                   "poi_no": p["poiid"], "maincatename": p.get("mcn", ""), "subcatename": p.get("cn", ""),
                                   "level": p.get("rating", ""), "commentcount": self.poi_summary(p)["reviews_count"]}],
                                 ensure_ascii=False)
        out["gotcp"] = 0
        return ok(out)

    def coupon_url(self, who, datas):
        return ok({"discountDialogButtonUrl": self.data["app_info"]["discountDialogButtonUrl"]})

    def termination(self):
        info = dict(self.data["app_info"])
        info.pop("discountDialogButtonUrl", None)
        return ok(info)

    def camera_plus(self, who, datas):
        cid = to_int(first(datas).get("Camera_ID"), -1)
        for c in self.data["cameras"]:
            if c["Camera_ID"] == cid:
                return ok({"GetCameraPlusJSON": [{k: self.here(c[k]) for k in ("DC_Url", "DC_Image", "DC_Type", "DC_RecordTime")}]})
        return fail(REFUSED, "no such camera")

    def kmpt_road(self, city):
        return lambda who, datas: ok(self.data["kmpt_roads"]["city" if city else "highway"])

    def kmpt_nodes(self, city):
        def answer(who, datas):
            road = str(first(datas).get("RoadID", ""))
            routes = self.data["kmpt_nodes"].get(road)
            roads = self.data["kmpt_roads"]["city" if city else "highway"]["Road"]
            if routes is None or not any(str(r["road_Id"]) == road for r in roads):
                return fail(REFUSED, "no such road")
            return ok({"roadinfo": routes})
        return answer

    def kmpt_cctv(self, city):
        def answer(who, datas):
            node = to_int(first(datas).get("NodeID"), -1)
            keys = ("Camera_ID", "Camera_Name", "Lat", "Lon", "DC_Url", "DC_Image", "DC_Type", "DC_RecordTime")
            return 1, [{k: self.here(c[k]) for k in keys} for c in self.data["cameras"]
                       if node in c["nodes"] and bool(c.get("city")) == city]
        return answer

    def road_info(self, who, datas):
        """Speed, cameras, accidents, sign notes and events of the requested roads (RoadID is one
        comma-joined string)."""
        d = first(first(datas).get("GetRoadInfo") or [{}])
        ids = [r.strip() for r in str(d.get("RoadID", "")).split(",") if r.strip()]
        out = {"GetRoadInfo": [], "Cameras": [], "Acc": [], "Note": [], "Event": []}
        for rid in ids:
            info = self.data["road_info"].get(str(abs(to_int(rid))))
            if info is not None:
                out["GetRoadInfo"].append({"RoadID": to_int(rid), "speed": info["speed"], "level": info["level"]})
                for key, kind in (("accidents", "Acc"), ("notes", "Note"), ("events", "Event")):
                    out[kind] += [dict(item, RoadID=to_int(rid)) for item in info.get(key, [])]
            keys = ("Camera_ID", "Camera_Name", "RoadID", "RoadName", "Lat", "Lon", "distance")
            out["Cameras"] += [dict({k: c[k] for k in keys}, RoadID=to_int(rid)) for c in self.data["cameras"]
                               if str(c.get("RoadID")) == str(abs(to_int(rid)))]
        return ok(out)

    def service_area(self, who, datas):
        name = first(datas).get("name")
        return 1, [a for a in self.data["service_areas"] if a["name"] == name]

    def ads(self, who, datas):
        return 1, list(self.data["ads"])

    def travel_plans(self, who, datas):
        return 1, [self.plan_summary(p) for p in self.data["travel_plans"]]

    def plan_summary(self, p):
        # A plan in the list as the app's PlanSummary reads it; it has a coupon when one of its stops has.
        uks = {point.get("uk") for point in p.get("points", [])}
        return {"planid": p["planid"], "name": p.get("planname", ""), "plandays": p.get("days", 1),
                "updatetime_utc_real": p.get("updatetime_utc", 0), "updatetime": "", "planimageurl": "",
                "havecp": int(any(c["uk"] in uks for c in self.data["coupons"])), "plantype": 0, "copies": 0,
                "planshare": ""}

    def client_update(self, vr):
        def answer(who, datas):
            d = first(datas)
            updates = self.data["updates"]
            if vr:
                newer = version_tuple(updates["vr"]["Version"]) > version_tuple(d.get("VR_Ver", "0"))
                return ok({"VRUpdate": [updates["vr"]] if newer else [{}], "Terms": updates["terms"]})
            info = first(d.get("NaviKingUpdate") or [{}])
            device = info.get("HardwareID") or ""
            if device:
                self.store["devices"].setdefault(device, {}).update(info)
                self.store.save()
            newer = version_tuple(updates["client"]["Version"]) > version_tuple(info.get("ProgramVersion", "0"))
            # CheckNewCPInfo is the day (yyyy-MM-dd) the user last looked at the coupons.
            seen = str(d.get("CheckNewCPInfo") or "")
            new_coupons = any(time.strftime("%Y-%m-%d", time.localtime(c.get("updatetime", 0))) > seen
                              for c in self.data["coupons"])
            offers = [updates["client"]] if newer else []
            # The map data (Cate 0) is offered when it is newer than the app's (MapVersion, yyyyMMdd).
            if version_tuple(self.map_version) > version_tuple(info.get("MapVersion", "0")):
                offers.append(self.map_offer())
            return ok({"ClientUpdate": [{"NaviKingUpdate": offers or [{}]}],
                       "Terms": updates["terms"], "CheckNewCPInfo": 1 if new_coupons else 0})
        return answer

    def map_offer(self):
        url = self.base + "download/map_%s.zip" % self.map_version
        return dict(self.data["updates"]["map"], Version=self.map_version, RealSizeLong=len(self.map_zip()),
                    Website=url, Website_HighSpeed=url, Website_LowSpeed=url)

    def map_zip(self):
        """The offered map data as the app installs it: the engine stand-in's data as MAP/NKData.dat and the
        version in MAP/Release Note.txt."""
        out = io.BytesIO()
        with zipfile.ZipFile(out, "w") as z:
            z.write(os.path.join(HERE, "..", "engine-data", "ndb.txt"), "MAP/NKData.dat")
            # A fixed date keeps the zip the same bytes on every request, so a range continues the same file.
            z.writestr(zipfile.ZipInfo("MAP/Release Note.txt"), self.map_version + "\n")
        return out.getvalue()

    # ---- what the app sends, kept per member ----------------------------------------------
    def favorites_sync(self, who, datas):
        d = first(datas)
        book = self.store["favorites"].setdefault(who, {"version": 0, "items": {}, "changed": {}, "deleted": {},
                                                          "lastuploadtime": 0})
        flag = d.get("flag") or {}
        t = now()
        old_count, old_time = len(book["items"]), book["lastuploadtime"]
        since = to_int(d.get("server_last_sync_utc"), 0)
        # An old version: the favourites changed on the server after this device's last sync.
        old_version = bool(flag.get("reply_old_version")) and any(
            when > since for when in list(book["changed"].values()) + list(book["deleted"].values()))
        done_delete, done_update = [], []
        if flag.get("server_remove_all"):
            for key in list(book["items"]):
                book["deleted"][key] = t
            book["items"].clear()
        for key in d.get("delete") or []:
            key = str(key)
            if book["items"].pop(key, None) is not None:
                book["deleted"][key] = t
            done_delete.append(key)
        for item in d.get("update") or []:
            key = favorite_key(item)
            book["items"][key] = item
            book["changed"][key] = t
            book["deleted"].pop(key, None)
            done_update.append(key)
        if done_delete or done_update or flag.get("server_remove_all"):
            book["version"] += 1
            book["lastuploadtime"] = t
        changed = [book["items"][k] for k, when in book["changed"].items()
                   if when > since and k in book["items"] and k not in done_update]
        if flag.get("require_all"):
            # replace_all: the app clears its favourites and keeps this list, so it holds them all.
            changed = list(book["items"].values())
        reply = {"version": book["version"], "server_last_sync_utc": t, "update": changed,
                 "done": {"delete": done_delete, "update": done_update},
                 "old_favorites_info": {"count": old_count, "lastuploadtime": old_time},
                 "flag": {"replace_all": bool(flag.get("require_all")),
                          "old_version": old_version}}
        if flag.get("require_all") or flag.get("merge"):
            reply["all_favorites"] = list(book["items"].values())
        self.store.save()
        return ok(reply)

    def upload_favorites(self, who, datas):
        fav = first(datas).get("Fav_Json", "")
        self.store["fav_backups"][who] = {"Favorites": fav, "lastuploadtime": now()}
        self.store.save()
        return self.download_favorites(who, datas)

    def download_favorites(self, who, datas):
        backup = self.store["fav_backups"].get(who)
        if backup is None:
            return ok({"DownloadFavorites": {"Favorites": "[]"}, "lastuploadtime": 0})
        return ok({"DownloadFavorites": {"Favorites": backup["Favorites"]}, "lastuploadtime": backup["lastuploadtime"]})

    def upload_option(self, kind):
        def answer(who, datas):
            self.store[kind][who] = datas
            self.store.save()
            return 1, datas
        return answer

    def download_option(self, kind):
        return lambda who, datas: (1, self.store[kind].get(who, []))

    def user_option_info(self, who, datas):
        backup = self.store["fav_backups"].get(who)
        book = self.store["favorites"].get(who)
        last = [{"lastuploadtime": backup["lastuploadtime"] if backup else 0,
                 "count": len(book["items"]) if book else 0}]
        return ok({"CheckLastFavorites": last, "NaviKingOption_Download": self.store["options"].get(who, []),
                   "NaviKingOption_HAC_Download": self.store["hac_options"].get(who, []),
                   "GetPlanList": self.plans_of(who)})

    def plans_of(self, who):
        return [self.plan_summary(p) for p in self.store["plans"].values() if p["owner"] == who]

    def upload_plan(self, who, datas):
        d = first(datas)
        plan_id = d.get("planid") or ""
        plans = self.store["plans"]
        if plan_id and (plan_id not in plans or plans[plan_id]["owner"] != who):
            return fail(REFUSED, "no such plan")
        if not plan_id:
            plan_id = "plan-" + uuid.uuid4().hex[:12]
        t = now()
        plans[plan_id] = {"owner": who, "planid": plan_id, "planname": d.get("planname", ""),
                          "planmemo": d.get("planmemo", ""), "status": d.get("status", 0), "days": d.get("days", 1),
                          "points": d.get("points", []), "updatetime_utc": t}
        self.store.save()
        return ok({"planid": plan_id, "updatetime_utc": t})

    def delete_plan(self, who, datas):
        errors = []
        for d in datas:
            plan = self.store["plans"].get(d.get("planid"))
            if plan is None or plan["owner"] != who:
                errors.append(d.get("planid"))
            else:
                del self.store["plans"][d.get("planid")]
        self.store.save()
        return ok({"del_error": errors})

    def find_plan(self, plan_id, who):
        plan = self.store["plans"].get(plan_id)
        if plan is not None and plan["owner"] == who:
            return plan
        for p in self.data["travel_plans"]:
            if p["planid"] == plan_id:
                return p
        return None

    def copy_plan(self, who, datas):
        source = self.find_plan(first(datas).get("planid"), who)
        if source is None:
            return fail(REFUSED, "no such plan")
        plan_id = "plan-" + uuid.uuid4().hex[:12]
        t = now()
        copy = {k: v for k, v in source.items()}
        copy.update({"owner": who, "planid": plan_id, "updatetime_utc": t})
        self.store["plans"][plan_id] = copy
        self.store.save()
        return ok({"planid": plan_id, "updatetime_utc": t})

    def plan_list(self, who, datas):
        return 1, self.plans_of(who)

    def plan_detail(self, who, datas):
        # The detail is the plan in the form the app stores it: its name, memo and days, and its stops as a
        # JSON string of objects with the keys the app's PoiInfo2 reads (and its tags, none, the same way).
        out = []
        for d in datas:
            plan = self.find_plan(d.get("planid"), who)
            if plan is not None:
                pois = [self.plan_stop(p) for p in plan.get("points", [])]
                out.append({"planid": plan["planid"], "name": plan.get("planname", ""), "desc": plan.get("planmemo", ""),
                            "status": plan.get("status", 0), "days": plan.get("days", 1),
                            "updatetime_utc": plan.get("updatetime_utc", 0), "pois": json.dumps(pois, ensure_ascii=False), "tags": "[]"})
        return 1, out

    def plan_stop(self, point):
        # A stop: the uploaded point's fields (none left null) and its place's city, rating, reviews and coupon.
        place = self.pois.get(point.get("uk"), {})
        c = self.coupon(place.get("cpid"))
        return dict({k: "" if v is None else v for k, v in point.items()}, poiid=point.get("uk") or "",
                    poiname=point.get("name") or "", memo=point.get("memo") or "", mcn=place.get("mcn", ""), cn=place.get("cn", ""),
                    rating=to_float(place.get("rating"), 0), LocalKingRegister=0, intro="", poiimage="",
                    reviews_count=sum(1 for r in self.data["reviews"] if r["uk"] == point.get("uk")),
                    cptype=c["cptype"] if c else 0)

    def reservation(self, who, datas):
        d = first(datas)
        if "rnid" in d:
            found = [self.store["reservations"].get(x.get("rnid")) for x in datas]
            for r in found:
                if r is not None and r["owner"] == who:
                    r["confirmed"] = True
            self.store.save()
            return ok({"rnId": d["rnid"]})
        rn_id = "rn-" + uuid.uuid4().hex[:12]
        self.store["reservations"][rn_id] = dict(d, owner=who, confirmed=False, created=now())
        self.store.save()
        return ok({"rnId": rn_id})

    def reservation_search(self, who, datas):
        table = self.data["congestion_by_hour"]
        names = ["Smooth", "Busy", "Congested"]
        colors = ["2E9D3A", "E0A000", "D0302A"]
        out = []
        for d in datas:
            epoch = to_int(d.get("epoch"), now())
            if epoch > 10 ** 11:
                epoch //= 1000
            hour = time.localtime(epoch).tm_hour
            levels = table.get(str(d.get("roadId")), table["_default"])
            level = levels[hour]
            out.append({"displayText": "%s around %02d:00" % (names[level], hour), "color": colors[level],
                        "shortDisplayText": names[level], "congestionLevel": level, "roadId": to_int(d.get("roadId"))})
        return 1, out

    def simple_report(self, who, datas):
        d = first(datas)
        key = [who, str(d.get("type")), str(d.get("sourceId"))]
        if any(r["key"] == key for r in self.store["reports"]):
            return fail(DUPLICATE_REPORT, "Already reported")
        self.store["reports"].append({"key": key, "time": now()})
        self.store.save()
        source = str(d.get("sourceId"))
        official = any(x.get("official") and source in (x.get("reviews_id"), x.get("photo_id"))
                       for x in self.data["reviews"] + self.data["photos"])
        return ok({"officialContent": official})

    def tracking(self, who, datas):
        for d in datas:
            self.store["tracking"].append(dict(d, who=who))
        self.store.save()
        return ok({"unused": ""})

    def tmc_upload(self, name):
        def answer(who, datas):
            for d in datas:
                self.store["tmc_uploads"].append(dict(d, action=name, who=who, time=now()))
                if d.get("did"):
                    self.store["devices"].setdefault(d["did"], {})["last_tmc_upload"] = now()
            self.store.save()
            return ok({"unused": ""})
        return answer

    # ---- member accounts ------------------------------------------------------------------
    def send_captcha(self, purpose, must_exist):
        def answer(who, datas):
            account = first(datas).get("account") or ""
            if not account:
                return fail(REFUSED, "No account given")
            exists = account in self.store["accounts"]
            if must_exist and not exists:
                return fail(REFUSED, "This account is not registered")
            if not must_exist and exists:
                return fail(ALREADY_REGISTERED, "This account is already registered")
            self.store["captchas"][purpose + ":" + account] = {"code": CAPTCHA, "verified": False}
            self.store.save()
            return ok({"msg": "A verification code was sent", "register": ""})
        return answer

    def check_captcha(self, purpose):
        def answer(who, datas):
            d = first(datas)
            entry = self.store["captchas"].get(purpose + ":" + (d.get("account") or ""))
            if entry is None or entry["code"] != str(d.get("captcha")):
                return fail(REFUSED, "Wrong verification code")
            entry["verified"] = True
            self.store.save()
            return ok({"msg": "Verified", "register": ""})
        return answer

    def create_account(self, who, datas):
        d = first(datas)
        if d.get("openid"):
            profile = {k: d.get(k, "") for k in ("username", "fb_name", "birthday", "sex", "email", "appid")}
            self.store["members"][d["openid"]] = profile
            self.store.save()
            return ok({"msg": "Registered", "register": "1"})
        account = d.get("phonenum") or d.get("account") or ""
        entry = self.store["captchas"].get("register:" + account)
        if entry is None or not entry["verified"]:
            return fail(REFUSED, "The phone number is not verified")
        if account in self.store["accounts"]:
            return fail(REFUSED, "This account is already registered")
        self.store["accounts"][account] = {"password": clean_b64(d.get("password")), "username": d.get("username", ""),
                                           "birthday": d.get("birthday", ""), "sex": d.get("sex", ""),
                                           "email": d.get("email", ""), "did": d.get("did", ""),
                                           "sourceid": d.get("sourceid", ""), "uId": uuid.uuid4().hex[:10], "score": 0}
        del self.store["captchas"]["register:" + account]
        self.store.save()
        return ok({"msg": "Registered", "register": "1"})

    def change_password(self, who, datas):
        d = first(datas)
        account = d.get("account") or ""
        entry = self.store["captchas"].get("forget:" + account)
        if entry is None or entry["code"] != str(d.get("captcha")) or account not in self.store["accounts"]:
            return fail(REFUSED, "Wrong verification code")
        self.store["accounts"][account]["password"] = clean_b64(d.get("password"))
        del self.store["captchas"]["forget:" + account]
        for code, identity in list(self.store["sessions"].items()):
            if identity == "account:" + account:
                del self.store["sessions"][code]
        self.store.save()
        return ok({"msg": "Password changed", "register": ""})

    def user_data(self, who, datas):
        profile = self.profile_of(who)
        if profile is None:
            return fail(REFUSED, "Not signed in as a member")
        return ok({"username": profile.get("username", ""), "userimage": profile.get("userimage", ""),
                   "birthday": profile.get("birthday", ""), "sex": profile.get("sex", ""),
                   "email": profile.get("email", ""), "score": profile.get("score", 0),
                   "uId": profile.get("uId", who.split(":", 1)[1])})

    def profile_of(self, who):
        kind, _, name = who.partition(":")
        if kind == "account":
            return self.store["accounts"].get(name)
        if kind == "member":
            return self.store["members"].get(name)
        return None

    def merge_url(self, who, datas):
        return ok({"mergeUrl": "http://server.example/member/merge?member=" + who.split(":", 1)[1]})

    def logout_flag(self, who, datas):
        kind = who.partition(":")[0]
        return ok({"logoutFlag": kind in ("account", "member") and self.profile_of(who) is None})

    def delete_account(self, who, datas):
        # The member confirms with the email the signed-in account was registered with.
        email = first(datas).get("email") or ""
        kind, _, account = who.partition(":")
        if kind != "account" or not email or (self.store["accounts"].get(account) or {}).get("email") != email:
            return fail(REFUSED, "Not signed in as this account")
        del self.store["accounts"][account]
        for kind in ("favorites", "fav_backups", "options", "hac_options"):
            self.store[kind].pop(who, None)
        for plan_id in [k for k, p in self.store["plans"].items() if p["owner"] == who]:
            del self.store["plans"][plan_id]
        self.store.save()
        return ok({"unused": ""})

    # ---- push service (network.ApiClient) ---------------------------------------------------
    def push(self, path, body):
        if path in ("Push/Token", "Push/Token/Update"):
            payload = body.get("data") or ""
            try:
                info = json.loads(base64.b64decode(payload[len("yawgnik"):]).decode("utf-8"))
            except (ValueError, UnicodeDecodeError):
                return {"status": 0, "message": "unreadable payload"}
            device = info.get("DeviceID") or ""
            if not device or not info.get("token"):
                return {"status": 0, "message": "no device or token"}
            if info.get("Del"):
                self.store["push_tokens"].pop(device, None)
            else:
                self.store["push_tokens"][device] = dict(info, replaced=body.get("token"), time=now())
            self.store.save()
            return {"status": 1, "message": ""}
        if path in ("Push/Click", "Push/Receive"):
            self.store["push_logs"].append({"kind": path.split("/")[1], "data": body.get("data"), "time": now()})
            self.store.save()
            return {"status": 1, "message": ""}
        return None

    def actions(self):
        refuse = self.refuse
        return {
            "GetRoadInfo": self.road_info,
            "GetServiceAreaParkingInfo": self.service_area,
            "SimpleReport": self.simple_report,
            "GetVRUpdate": self.client_update(True),
            "ClientUpdate": self.client_update(False),
            "GetCameraPlusJSON": self.camera_plus,
            "GetCPContentByCPID": self.coupon_content,
            "GetOnlineCPInfo": self.online_coupons,
            "Termination/CouponUrl": self.coupon_url,
            "GetGasStationsByUKs": self.gas_stations,
            "GetOilPrice": self.oil_price,
            "GetPOIRichContnet_V2": self.poi_rich_content,
            "GetPOISearchList": self.poi_search_list,
            "GetParkingByUKs": self.parking,
            "GetPhotos": self.photos,
            "GetReviewAvgInfo": self.review_avg,
            "GetReviews": self.reviews,
            "GetKMPTCCTVByNode": self.kmpt_cctv(False),
            "GetKMPTCCTVByNode_City": self.kmpt_cctv(True),
            "GetKMPTNodeByRoadID": self.kmpt_nodes(False),
            "GetKMPTNodeByRoadID_City": self.kmpt_nodes(True),
            "GetKMPTRoad": self.kmpt_road(False),
            "GetKMPTRoad_City": self.kmpt_road(True),
            "GetNaviKingAD": self.ads,
            "NaviKingFavoritesSync": self.favorites_sync,
            "RegisterNFC": refuse,
            "Check_Service_3DQP": refuse,
            "Check_Service_3DLite": refuse,
            "Check_Service_N5Lite": refuse,
            "Register_Service_3DQP": refuse,
            "CheckMemberDeviceActiveState": refuse,
            "Activity/TmCoupon/android": refuse,
            "UploadPlan": self.upload_plan,
            "DeletePlan": self.delete_plan,
            "CopyPlan": self.copy_plan,
            "GetPlanList": self.plan_list,
            "GetTravelPlanList": self.travel_plans,
            "GetPlanDetail": self.plan_detail,
            "ReservationNavi": self.reservation,
            "ReservationNavi/Search": self.reservation_search,
            "UpdateTMCArray": self.tmc_upload("UpdateTMCArray"),
            "Update_staticEpoch_TMCArray": self.tmc_upload("Update_staticEpoch_TMCArray"),
            "Update_staticEpoch_TMCRoadArray": self.tmc_upload("Update_staticEpoch_TMCRoadArray"),
            "Member/MergeUrl": self.merge_url,
            "Member/LogoutFlag": self.logout_flag,
            "RegisterPhoneNumber": self.send_captcha("register", False),
            "SendRegisterCaptcha": self.send_captcha("register", False),
            "CheckRegisterCaptcha": self.check_captcha("register"),
            "CreatePhoneAccount": self.create_account,
            "CreateLocalPlayAccount": self.create_account,
            "SendForgetPasswordCaptcha": self.send_captcha("forget", True),
            "CheckForgetPasswordCaptcha": self.check_captcha("forget"),
            "ChangeNewPassword": self.change_password,
            "GetLKUserData": self.user_data,
            "NaviKingOption_Download": self.download_option("options"),
            "NaviKingOption_Upload": self.upload_option("options"),
            "NaviKingOption_HAC_Download": self.download_option("hac_options"),
            "NaviKingOption_HAC_Upload": self.upload_option("hac_options"),
            "DownloadFavorites": self.download_favorites,
            "UploadFavorites": self.upload_favorites,
            "GetUserOptionInfo": self.user_option_info,
            "Member/Account/Delete": self.delete_account,
            "InsertNaviKingTracking": self.tracking,
        }

    def handle(self, action, body):
        """Answers one ServerApi action: the reply object."""
        if action == "GetPass":
            code, out = self.get_pass(body.get("input_datas") or [])
        else:
            handler = self.actions().get(action)
            if handler is None:
                return None
            who = self.identity_of(body.get("input_code"))
            if who is None:
                code, out = fail(AUTH_FAILED, "Please sign in again")
            else:
                code, out = handler(who, body.get("input_datas") or [])
        return {"output_code": code, "output_data": out}


def favorite_key(item):
    for key in ("UUID", "uk", "id", "ukcode", "serverId"):
        if isinstance(item, dict) and item.get(key) not in (None, ""):
            return str(item[key])
    return json.dumps(item, sort_keys=True, ensure_ascii=False)


def clean_b64(value):
    """Passwords come Base64-encoded, with or without line breaks."""
    return "".join(str(value or "").split())


def make_handler(backend):
    class Handler(BaseHTTPRequestHandler):
        def reply(self, obj):
            if obj is None:
                self.send_error(404, "unknown action")
                return
            self.send(json.dumps(obj, ensure_ascii=False).encode("utf-8"), "application/json; charset=utf-8")

        def send(self, raw, content_type):
            # A range (bytes=N- or bytes=N-M, as a resumed download asks) is answered as a server does: 206 with that part.
            span = self.headers.get("Range", "")
            if span.startswith("bytes=") and span[6:].split("-")[0].isdigit():
                first, last = span[6:].split("-", 1)
                end = min(int(last), len(raw) - 1) if last.isdigit() else len(raw) - 1
                self.send_response(206)
                self.send_header("Content-Range", "bytes %s-%d/%d" % (first, end, len(raw)))
                raw = raw[int(first):end + 1]
            else:
                self.send_response(200)
            self.send_header("Content-Type", content_type)
            self.send_header("Content-Length", str(len(raw)))
            self.end_headers()
            self.wfile.write(raw)

        def do_GET(self):
            path = self.path.split("?", 1)[0]
            if path == "/api/cht/Termination":
                code, out = backend.termination()
                self.reply({"output_code": code, "output_data": out})
            elif path == "/health":
                self.reply({"status": 1})
            elif path.startswith("/photos/"):
                # every photo's file (img_url_s, img_url_l) is the app's own placeholder picture
                with open(os.path.join(HERE, "..", "..", "src", "main", "res", "drawable", "placeholder_photo.png"), "rb") as f:
                    self.send(f.read(), "image/png")
            elif path.startswith("/cctv/"):
                # a camera's address (DC_Url) streams the app's own placeholder picture as one part of an MJPEG
                # stream, whose part headers end with Content-Length, as the app's MjpegDecoder reads them
                with open(os.path.join(HERE, "..", "..", "src", "main", "res", "drawable", "cctv_placeholder.png"), "rb") as f:
                    picture = f.read()
                self.send(b"--frame\r\nContent-Type: image/png\r\nContent-Length: %d\r\n\r\n%s\r\n" % (len(picture), picture),
                          "multipart/x-mixed-replace; boundary=frame")
            elif path == "/download/map_%s.zip" % backend.map_version:
                self.send(backend.map_zip(), "application/zip")
            else:
                self.reply(None)

        def do_POST(self):
            length = int(self.headers.get("Content-Length") or 0)
            try:
                body = json.loads(self.rfile.read(length).decode("utf-8") or "{}")
            except ValueError:
                self.send_error(400, "body is not JSON")
                return
            path = self.path.split("?", 1)[0]
            with backend.store.lock:
                if path.startswith("/api/cht/") or path.startswith("/api/tmc/"):
                    self.reply(backend.handle(path.split("/", 3)[3], body))
                elif path.startswith("/api/"):
                    self.reply(backend.push(path[len("/api/"):], body))
                else:
                    self.reply(None)

        def log_message(self, fmt, *args):
            if os.environ.get("STUB_SERVER_QUIET") != "1":
                super().log_message(fmt, *args)

    return Handler


def main():
    parser = argparse.ArgumentParser(description=__doc__.split("\n\n")[0])
    parser.add_argument("--port", type=int, default=8765)
    parser.add_argument("--host", default="127.0.0.1")
    parser.add_argument("--state", help="JSON file that keeps what the server was sent between runs")
    parser.add_argument("--data", default=os.path.join(HERE, "data.json"))
    parser.add_argument("--map-version", help="offer map data of this version (yyyyMMdd) in place of data.json's")
    args = parser.parse_args()
    with open(args.data, encoding="utf-8") as f:
        data = json.load(f)
    backend = Backend(data, Store(args.state))
    server = ThreadingHTTPServer((args.host, args.port), make_handler(backend))
    backend.base = "http://%s:%d/" % (args.host, server.server_port)
    backend.map_version = args.map_version or data["updates"]["map"]["Version"]
    print("stub server on http://%s:%d/" % (args.host, server.server_port), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()

# A stand-in that replaces the shop's server for local runs of the app; it is not the real server.
# It answers the calls of ProductApi.kt and MutualApi.kt under http://localhost:8080/api/ from an
# in-memory state loaded from seed.json at start (every change is lost when it stops).
# Run: python3 stubs/shop_server.py [--port 8080] [--seed stubs/seed.json]
import argparse
import json
import os
import re
import threading
from datetime import datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from types import SimpleNamespace
from urllib.parse import parse_qsl, urlsplit

PAGE_SIZE = 10
STATUS_NAMES = {"1": "New", "2": "In progress", "3": "In shipping", "4": "Done", "5": "Cancelled"}
S = {}        # the whole state, shaped as seed.json
ATTR = {}     # attribute id -> {"id", "name", "color", "extra_price", "group": group id}
ROUTES = {}   # (method, path under /api/) -> handler(request) -> data or (data, message)
LOCK = threading.Lock()

class Refuse(Exception):
    """A refused call: answered with status false, this message and HTTP code (422 by default)."""
    def __init__(self, message, code=422):
        super().__init__(message)
        self.code = code

def route(method, path):
    return lambda fn: ROUTES.setdefault((method, path), fn)

# ---------- parameters ----------
def num(p, key, cast=int, required=True):
    v = p.get(key)
    if v is None or str(v).strip() == "":
        if required:
            raise Refuse(f"{key} is required")
        return None
    try:
        return cast(v)
    except (TypeError, ValueError):
        raise Refuse(f"{key} must be a number")

def text(p, key, required=True):
    v = str(p.get(key) or "").strip()
    if required and not v:
        raise Refuse(f"{key} is required")
    return v

def id_list(p, name):
    """Ints under name (a JSON list) or under the keys name[0], name[1]... (or repeated name[])."""
    if isinstance(p.get(name), list):
        vals = p[name]
    else:
        keys = sorted((k for k in p if re.fullmatch(re.escape(name) + r"\[\d*\]", k)),
                      key=lambda k: int(k[len(name) + 1:-1] or 0))
        vals = [v for k in keys for v in (p[k] if isinstance(p[k], list) else [p[k]])]
    try:
        return [int(v) for v in vals]
    except (TypeError, ValueError):
        raise Refuse(f"{name} must hold ids")

def paged(items, p):
    n = max(1, num(p, "page", required=False) or 1)
    last = max(1, -(-len(items) // PAGE_SIZE))
    return {"data": items[(n - 1) * PAGE_SIZE:n * PAGE_SIZE], "current_page": n, "last_page": last}

# ---------- state and JSON shapes ----------
def find(coll, id_, what=None, items=None):
    for x in S[coll] if items is None else items:
        if x["id"] == id_:
            return x
    raise Refuse(f"Unknown {what or coll.rstrip('s')} {id_}")

def next_id(coll): return max((x["id"] for x in S[coll]), default=0) + 1
def money(x): return round(x + 1e-9, 2)
def now(): return datetime.now().strftime("%Y-%m-%d %H:%M")
def attr_x(ids): return [{"id": i, "attribute_name": ATTR[i]["name"]} for i in ids]
def newest_first(items): return sorted(items, key=lambda x: x["id"], reverse=True)
def subs_of(cid): return [c for c in S["categories"] if c["parent_id"] == cid]   # None: the main ones

def eff(pr):
    """The price a product sells at without options: the discounted one when it has a discount."""
    return pr["price"] if pr["discount_price"] is None else pr["discount_price"]

def check_attrs(pr, ids):
    """The chosen option ids, sorted: each one of the product's, at most one per group."""
    groups = set()
    for i in ids:
        if i not in pr["attributes"]:
            raise Refuse(f"Attribute {i} is not an option of {pr['name']}")
        if ATTR[i]["group"] in groups:
            raise Refuse(f"Only one option of each group may be chosen (attribute {i})")
        groups.add(ATTR[i]["group"])
    return sorted(ids)

def unit_prices(pr, ids):
    """(price, price after discount or None), each raised by the chosen options' extra prices."""
    extra = sum(ATTR[i]["extra_price"] for i in ids)
    after = pr["discount_price"]
    return money(pr["price"] + extra), (None if after is None else money(after + extra))

def products_in(cid):
    ids = {cid} | {c["id"] for c in subs_of(cid)}
    return [x for x in S["products"] if x["category_id"] in ids]

def cat_json(c):
    return {"id": c["id"], "image_path": "/images/", "image": c["image"], "name": c["name"],
            "details": c["details"], "has_sub_category": bool(subs_of(c["id"])),
            "is_main_category": c["parent_id"] is None, "products_number": len(products_in(c["id"]))}

def flags(pr):
    return {"fav": int(pr["id"] in S["favourites"]),
            "in_cart": int(any(l["product_id"] == pr["id"] for l in S["cart"]))}

def product_json(pr):
    return dict({"id": pr["id"], "image_path": "/images/", "image": pr["image"], "name": pr["name"],
                 "price": pr["price"], "product_type_id": pr["type_id"], "price_after_discount": eff(pr),
                 "currency": S["settings"]["currency"],
                 "category_name": find("categories", pr["category_id"])["name"],
                 "has_discount": pr["discount_price"] is not None, "available": pr["stock"] > 0,
                 "default_attributes": attr_x(pr["default_attributes"])}, **flags(pr))

def groups_json(attr_ids):
    """The attribute groups (AttributeModel) holding any of attr_ids, with only those attributes."""
    out = []
    for g in S["attribute_groups"]:
        kids = [{"id": a["id"], "name": a["name"], "attribute_type": g["attribute_type"],
                 "color": a["color"], "attributes": []} for a in g["attributes"] if a["id"] in attr_ids]
        if kids:
            out.append({"id": g["id"], "name": g["name"], "attribute_type": g["attribute_type"],
                        "color": g["color"], "attributes": kids})
    return out

def details_json(pr, ids):
    price, after = unit_prices(pr, ids)
    return dict({"id": pr["id"], "name": pr["name"], "description": pr["description"], "price": price,
                 "price_after_discount": price if after is None else after, "has_discount": after is not None,
                 "currency": S["settings"]["currency"],
                 # keys beyond ProductDetailsModel (Gson ignores them), handy when trying the stub by hand
                 "product_type_id": pr["type_id"], "available": pr["stock"] > 0,
                 "attributes": groups_json(pr["attributes"]), "selected_attributes": attr_x(ids)}, **flags(pr))

def cart_line(line):
    """A CartModel for a cart line {"id", "product_id", "count", "attributes"}."""
    pr = find("products", line["product_id"])
    price, after = unit_prices(pr, line["attributes"])
    group_names = {g["id"]: g["name"] for g in S["attribute_groups"]}
    return {"id": line["id"], "product_detail_id": pr["type_id"], "product_id": pr["id"],
            "image_path": "/images/", "image": pr["image"], "name": pr["name"],
            "number_of_available_products": pr["stock"], "count": line["count"], "price": price,
            "price_after_discount": after, "currency": S["settings"]["currency"], "has_discount": after is not None,
            "total": money(line["count"] * (price if after is None else after)),
            "details": [{"key": group_names[ATTR[i]["group"]], "value": ATTR[i]["name"]} for i in line["attributes"]],
            "category_name": find("categories", pr["category_id"])["name"], "attributes": attr_x(line["attributes"])}

def cart_json():
    lines = [cart_line(l) for l in S["cart"]]
    return {"all_total": money(sum(l["total"] for l in lines)), "carts": lines}

def coupon_of(p):
    code = text(p, "coupon", False)
    for c in S["coupons"] if code else []:
        if c["code"].upper() == code.upper():
            return c
    if code:
        raise Refuse(f"Coupon {code} is not valid")

def totals(lines, coupon):
    """Tax is a percent of the products; the coupon takes its percent of the products off the total."""
    st = S["settings"]
    products = money(sum(l["total"] for l in lines))
    tax = money(products * st["tax_percent"] / 100)
    total = money(products + st["shipping_cost"] + tax)
    discount = money(products * coupon["percent"] / 100) if coupon else None
    return {"products_total": products, "shipping_cost": money(st["shipping_cost"]), "tax": tax, "total": total,
            "discount": discount, "total_after_coupon": money(total - discount) if coupon else None}

def address_json(a):
    region = find("regions", a["region_id"])
    return dict(a, region_name=region["name"], city_name=find("cities", a["city_id"], "city", region["cities"])["name"])

def order_short(o):
    return {"id": o["id"], "payment_method": o["payment_method"], "status": STATUS_NAMES[o["status_id"]],
            "order_date": o["order_date"], "status_id": o["status_id"], "has_rated": o["has_rated"],
            "delivered": int(o["status_id"] == "4")}

def make_order(lines, address, method, coupon, status="1", date=None, oid=None):
    """An order keeps copies of its CartModel lines and of its address as they were when placed."""
    return dict({"id": oid or next_id("orders"), "status_id": status, "order_date": date or now(),
                 "address": address_json(address), "payment_method_id": method["id"],
                 "payment_method": method["name"], "orders": lines, "coupon": coupon["code"] if coupon else None,
                 "has_rated": False, "transfer": None}, **totals(lines, coupon))

def load(path):
    with open(path, encoding="utf-8") as f:
        S.update(json.load(f))
    for g in S["attribute_groups"]:
        ATTR.update({a["id"]: dict(a, group=g["id"]) for a in g["attributes"]})
    seeded, S["orders"] = S["orders"], []
    for o in seeded:   # seed orders give their lines as [product_id, count, [attribute ids]]
        lines = [cart_line({"id": i + 1, "product_id": pid, "count": n, "attributes": ids})
                 for i, (pid, n, ids) in enumerate(o["lines"])]
        coupon = next(c for c in S["coupons"] if c["code"] == o["coupon"]) if o["coupon"] else None
        order = make_order(lines, find("addresses", o["address_id"]), find("payment_methods", o["payment_method_id"]),
                           coupon, o["status_id"], o["order_date"], o["id"])
        S["orders"].append(dict(order, has_rated=o["has_rated"], transfer=o.get("transfer")))

# ---------- home and catalogue ----------
@route("GET", "home")
def home(r):
    keys = ("id", "image", "link_type", "product_id", "link", "category_id")
    return {"sliders": [{k: s.get(k) for k in keys} for s in S["sliders"]],
            "categories": paged([cat_json(c) for c in subs_of(None)], {}), "carts_number": len(S["cart"])}

@route("GET", "products")
def products(r):
    items = S["products"]
    if (cid := num(r.p, "category_id", required=False)) is not None:
        items = products_in(find("categories", cid, "category")["id"])
    if r.p.get("type") == "best_offer_products":
        items = [x for x in items if x["discount_price"] is not None]
    chosen = {}   # group id -> selected ids: a product must hold one of each group's selection
    for i in id_list(r.p, "attributes_filter"):
        if i not in ATTR:
            raise Refuse(f"Unknown attribute {i}")
        chosen.setdefault(ATTR[i]["group"], set()).add(i)
    low, high = num(r.p, "filter_prices[from]", float, False), num(r.p, "filter_prices[to]", float, False)
    items = [x for x in items if all(g & set(x["attributes"]) for g in chosen.values())
             and (low is None or eff(x) >= low) and (high is None or eff(x) <= high)]
    return paged([product_json(x) for x in items], r.p)

@route("GET", "filter")
def category_filter(r):
    items = products_in(find("categories", num(r.p, "category_id"), "category")["id"])
    prices = [eff(x) for x in items]
    return {"attributes": groups_json({i for x in items for i in x["attributes"]}),
            "min_price": min(prices, default=0), "max_price": max(prices, default=0)}

@route("GET", "search")
def search(r):
    q = text(r.p, "query").lower()
    return ([{"id": c["id"], "type": "category", "name": c["name"]} for c in S["categories"] if q in c["name"].lower()]
            + [{"id": x["id"], "type": "product", "name": x["name"]} for x in S["products"] if q in x["name"].lower()])

@route("POST", "product-options")
def product_options(r):
    pr = find("products", num(r.p, "product_id"), "product")
    return details_json(pr, check_attrs(pr, id_list(r.p, "attribute_id")))

@route("GET", "product-rates")
def product_rates(r):
    pid = find("products", num(r.p, "product_id"), "product")["id"]
    return [{k: v for k, v in x.items() if k != "product_id"} for x in reversed(S["rates"]) if x["product_id"] == pid]

# ---------- cart and favourites ----------
def add_line(r, ids):
    key = num(r.p, "product_id")   # a product type id; a plain product id is accepted too
    pr = next((x for x in S["products"] if x["type_id"] == key), None) or find("products", key, "product")
    if (count := num(r.p, "count")) < 1:
        raise Refuse("count must be at least 1")
    ids = check_attrs(pr, ids)
    line = next((l for l in S["cart"] if l["product_id"] == pr["id"] and l["attributes"] == ids), None)
    if (total := count + (line["count"] if line else 0)) > pr["stock"]:
        raise Refuse(f"Only {pr['stock']} of {pr['name']} available")
    if line:
        line["count"] = total
    else:
        S["cart"].append({"id": next_id("cart"), "product_id": pr["id"], "count": total, "attributes": ids})
    return dict(cart_json(), carts_number=len(S["cart"])), "Added to cart"

ROUTES[("POST", "cart/add")] = lambda r: add_line(r, [])
ROUTES[("POST", "cart/add-with-options")] = lambda r: add_line(r, id_list(r.p, "all_attributes"))

@route("POST", "cart/change-count")
def cart_change(r):
    line = find("cart", num(r.p, "cart_id"), "cart line")
    count, stock = num(r.p, "count"), find("products", line["product_id"])["stock"]
    if not 1 <= count <= stock:
        raise Refuse(f"count must be between 1 and {stock}")
    line["count"] = count
    return cart_json(), "Cart updated"

@route("POST", "cart/remove")
def cart_remove(r):
    S["cart"].remove(find("cart", num(r.p, "cart_id"), "cart line"))
    return cart_json(), "Removed from cart"

@route("POST", "favourites/toggle")
def fav_toggle(r):
    pid = find("products", num(r.p, "product_id"), "product")["id"]
    on = pid not in S["favourites"]
    S["favourites"].append(pid) if on else S["favourites"].remove(pid)
    return {"product_id": pid, "fav": int(on)}, "Added to favourites" if on else "Removed from favourites"

# ---------- addresses ----------
def address_fields(r, a):
    region = find("regions", num(r.p, "region_id"), "region")
    city = find("cities", num(r.p, "city_id"), f"city in region {region['id']}:", region["cities"])
    code = text(r.p, "country_code")
    code = code if code.startswith("+") else "+" + code
    if code not in {c["country_code"] for c in S["countries"]}:
        raise Refuse(f"Unknown country code {code}")
    if not (phone := text(r.p, "phone")).isdigit() or len(phone) < 6:
        raise Refuse("phone must be at least 6 digits")
    a.update(region_id=region["id"], city_id=city["id"], country_code=code, phone=phone,
             street_name=text(r.p, "street_name"), building_number=text(r.p, "building_number"),
             trade_mark=text(r.p, "trade_mark", False) or None)
    return a

@route("POST", "addresses/create")
def address_create(r):
    a = address_fields(r, {"id": next_id("addresses"), "default_address": int(not S["addresses"])})
    a.update(lat=str(num(r.p, "lat", float)), lng=str(num(r.p, "lng", float)),
             map_address=text(r.p, "map_address", False))
    S["addresses"].append(a)
    return address_json(a), "Address added"

@route("POST", "addresses/edit")
def address_edit(r):
    return address_json(address_fields(r, find("addresses", num(r.p, "address_id"), "address"))), "Address updated"

@route("POST", "addresses/primary")
def address_primary(r):
    a, flag = find("addresses", num(r.p, "address_id"), "address"), num(r.p, "default_address")
    if flag not in (0, 1):
        raise Refuse("default_address must be 0 or 1")
    for other in S["addresses"] if flag else []:   # 1 makes it the only primary address
        other["default_address"] = 0
    a["default_address"] = flag
    return address_json(a), "Primary address set" if flag else "Primary address unset"

@route("POST", "addresses/delete")
def address_delete(r):
    S["addresses"].remove(find("addresses", num(r.p, "address_id"), "address"))
    return None, "Address deleted"

# ---------- checkout and orders ----------
@route("GET", "payment-summary")
def payment_summary(r):
    find("addresses", num(r.p, "address_id"), "address")
    if not S["cart"]:
        raise Refuse("Your cart is empty")
    t = totals(cart_json()["carts"], coupon_of(r.p))
    return {k: t[k] for k in ("total", "shipping_cost", "tax", "total_after_coupon")}

@route("POST", "check-coupon")
def check_coupon(r):
    text(r.p, "coupon")
    coupon, total = coupon_of(r.p), cart_json()["all_total"]
    return {"total": total, "total_after_coupon": money(total * (100 - coupon["percent"]) / 100)}, "Coupon applied"

def place_order(r, want_type=None):
    if not S["cart"]:
        raise Refuse("Your cart is empty")
    address = find("addresses", num(r.p, "address_id"), "address")
    method = find("payment_methods", num(r.p, "payment_method"), "payment method")
    if method["status"] != 1 or (want_type and method["type"] != want_type):
        raise Refuse(f"Payment method {method['id']} cannot be used here")
    order = make_order(cart_json()["carts"], address, method, coupon_of(r.p))
    if any(l["count"] > find("products", l["product_id"])["stock"] for l in S["cart"]):
        raise Refuse("Some products in the cart are no longer in stock")
    for l in S["cart"]:
        find("products", l["product_id"])["stock"] -= l["count"]
    S["cart"].clear()
    S["orders"].append(order)
    return order

@route("POST", "orders/create")
def order_create(r):
    o = place_order(r)
    online = find("payment_methods", o["payment_method_id"])["type"] == "online"
    return {"order_id": o["id"], "payment_url": f"http://{r.host}/pay/{o['id']}" if online else ""}, "Order placed"

@route("POST", "orders/create-transfer")
def order_create_transfer(r):
    bank = find("banks", num(r.p, "bank_id"), "bank")
    transfer = {"bank_id": bank["id"], "username": text(r.p, "username"), "bank_name": text(r.p, "bank_name"),
                "account_number": text(r.p, "account_number"), "photo": None}
    if "photo_transfer" in r.files:
        name, data = r.files["photo_transfer"]
        transfer["photo"] = {"filename": name, "size": len(data)}
    o = place_order(r, "bank_transfer")
    o["transfer"] = transfer
    return dict(order_short(o), transfer=transfer), "Order placed"

@route("GET", "orders/details")
def order_details(r):
    o = find("orders", num(r.p, "order_id"), "order")
    keys = ("id", "payment_method", "order_date", "status_id", "address", "orders", "products_total", "total",
            "shipping_cost", "tax", "total_after_coupon", "transfer")   # transfer: an extra key
    return dict({k: o[k] for k in keys}, status=STATUS_NAMES[o["status_id"]], coupon=o["discount"],
                delivered=int(o["status_id"] == "4"))

@route("GET", "orders/reorder")
def order_reorder(r):
    o = find("orders", num(r.p, "order_id"), "order")
    lines = [dict(l, number_of_available_products=find("products", l["product_id"])["stock"]) for l in o["orders"]]
    whole = {k: int(round(o[k])) for k in ("tax", "products_total", "shipping_cost", "total")}
    return dict({k: o[k] for k in ("id", "payment_method", "status_id", "order_date", "address", "coupon")},
                status=STATUS_NAMES[o["status_id"]], orders=lines, tax_type=S["settings"]["tax_type"],
                total_after_coupon=int(round(o["total_after_coupon"] if o["coupon"] else o["total"])), **whole)

@route("POST", "orders/cancel")
def order_cancel(r):
    o = find("orders", num(r.p, "order_id"), "order")
    if o["status_id"] not in ("1", "2"):
        raise Refuse(f"Order {o['id']} is {STATUS_NAMES[o['status_id']]} and cannot be cancelled")
    o["status_id"] = "5"
    for l in o["orders"]:
        find("products", l["product_id"])["stock"] += l["count"]
    return order_short(o), "Order cancelled"

@route("POST", "orders/rate")
def order_rate(r):
    o = find("orders", num(r.p, "order_id"), "order")
    rate, comment = num(r.p, "rate", float), text(r.p, "comment", False)
    if o["status_id"] != "4" or o["has_rated"]:
        raise Refuse(f"Order {o['id']} cannot be rated")
    if not 0 < rate <= 5:
        raise Refuse("rate must be between 0 and 5")
    for pid in dict.fromkeys(l["product_id"] for l in o["orders"]):   # each product once
        S["rates"].append({"id": next_id("rates"), "product_id": pid, "rate": rate, "comment": comment,
                           "created_at_update": now(), "username": S["user"]["name"]})
    o["has_rated"] = True
    return order_short(o), "Thanks for rating"

# ---------- account, notifications and look-ups ----------
@route("POST", "change-password")
def change_password(r):
    old, new, again = (str(r.p.get(k) or "") for k in ("old_password", "password", "password_confirmation"))
    for bad, why in ((old != S["user"]["password"], "The old password is wrong"),
                     (len(new) < 6, "The password must be at least 6 characters"),
                     (new != again, "The password confirmation does not match")):
        if bad:
            raise Refuse(why)
    S["user"]["password"] = new
    return None, "Password changed"

@route("POST", "edit-account")
def edit_account(r):
    name, email = text(r.p, "name"), text(r.p, "email")
    if not re.fullmatch(r"[^@\s]+@[^@\s]+\.[^@\s]+", email):
        raise Refuse("email is not valid")
    S["user"].update(name=name, email=email)
    return {k: S["user"][k] for k in ("name", "email", "country_code", "phone")}, "Account updated"

@route("POST", "user/location")
def user_location(r):
    lat, lng = num(r.p, "lat", float), num(r.p, "lng", float)
    if not (-90 <= lat <= 90 and -180 <= lng <= 180):
        raise Refuse("lat/lng out of range")
    S["user"].update(lat=lat, lng=lng)
    return {"lat": lat, "lng": lng}, "Location saved"

# ---------- plain reads of the state ----------
ROUTES.update({("GET", path): fn for path, fn in {
    "categories": lambda r: paged([cat_json(c) for c in subs_of(None)], r.p),
    "sub-categories": lambda r: paged([cat_json(c) for c in subs_of(
        find("categories", num(r.p, "category_id"), "category")["id"])], r.p),
    "product-details": lambda r: details_json(find("products", num(r.p, "product_id"), "product"), []),
    "favourites": lambda r: paged([product_json(find("products", i)) for i in S["favourites"]], r.p),
    "cart": lambda r: cart_json(),
    "addresses": lambda r: paged([address_json(a) for a in S["addresses"]], r.p),
    "addresses/has-address": lambda r: {"has_address": bool(S["addresses"])},
    "payment-methods": lambda r: S["payment_methods"],
    "banks": lambda r: S["banks"],
    "orders": lambda r: paged([order_short(o) for o in newest_first(S["orders"])], r.p),
    "notifications": lambda r: paged(newest_first(S["notifications"]), r.p),
    "countries": lambda r: S["countries"],
    "regions": lambda r: [{"id": x["id"], "name": x["name"]} for x in S["regions"]],
    "cities": lambda r: find("regions", num(r.p, "region_id"), "region")["cities"],
    "contact": lambda r: S["contact"]}.items()})

# ---------- HTTP ----------
def parse_multipart(body, ctype):
    """(text fields, {name: (filename, bytes)}), split by hand on the boundary, bytes kept exactly."""
    m = re.search(r'boundary="?([^";]+)"?', ctype)
    if not m:
        raise Refuse("multipart body without boundary", 400)
    fields, files = {}, {}
    for chunk in body.split(b"--" + m.group(1).encode())[1:]:
        if chunk.startswith(b"--"):   # the closing boundary
            break
        head, _, data = chunk[2:].partition(b"\r\n\r\n")   # [2:] drops the CRLF after the boundary
        data = data[:-2] if data.endswith(b"\r\n") else data
        disp = next((h for h in head.decode("utf-8", "replace").split("\r\n")
                     if h.lower().startswith("content-disposition:")), "")
        name = re.search(r'\bname="([^"]*)"', disp)
        filename = re.search(r'\bfilename="([^"]*)"', disp)   # tolerates the app's trailing ` "`
        if name and filename:
            files[name.group(1)] = (filename.group(1), data)
        elif name:
            fields[name.group(1)] = data.decode("utf-8", "replace")
    return fields, files

class Handler(BaseHTTPRequestHandler):
    def params(self, query):
        """Query keys plus the body's form, JSON or multipart fields; repeated x[] keys make a list."""
        pairs, files = parse_qsl(query, keep_blank_values=True), {}
        if self.command == "POST":
            body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
            ctype = self.headers.get("Content-Type", "")
            if ctype.startswith("multipart/form-data"):
                fields, files = parse_multipart(body, ctype)
                pairs += list(fields.items())
            elif ctype.startswith("application/json"):
                try:
                    data = json.loads(body or b"{}")
                except ValueError:
                    raise Refuse("Body is not valid JSON", 400)
                if not isinstance(data, dict):
                    raise Refuse("JSON body must be an object", 400)
                pairs += list(data.items())
            else:
                pairs += parse_qsl(body.decode("utf-8", "replace"), keep_blank_values=True)
        p = {}
        for k, v in pairs:
            p[k] = p.get(k, []) + [v] if k.endswith("[]") else v
        return p, files

    def dispatch(self):
        url = urlsplit(self.path)
        path = url.path[len("/api/"):].strip("/") if url.path.startswith("/api/") else None
        try:
            if (fn := ROUTES.get((self.command, path))) is None:
                raise Refuse(f"No {self.command} {url.path} here", 404)
            p, files = self.params(url.query)
            with LOCK:
                out = fn(SimpleNamespace(p=p, files=files, host=self.headers.get("Host", "localhost")))
            data, message = out if isinstance(out, tuple) else (out, "OK")
            code, reply = 200, {"status": True, "message": message, "data": data}
        except Refuse as e:
            code, reply = e.code, {"status": False, "message": str(e), "data": None}
        except Exception as e:   # a bug in the stand-in: answer it rather than drop the connection
            self.log_error("error: %r", e)
            code, reply = 500, {"status": False, "message": f"Stub error: {e!r}", "data": None}
        body = json.dumps(reply, ensure_ascii=False).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    do_GET = do_POST = dispatch

def main():
    ap = argparse.ArgumentParser(description="Stand-in for the shop's server, for local runs of the app.")
    ap.add_argument("--port", type=int, default=8080)
    ap.add_argument("--seed", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "seed.json"))
    args = ap.parse_args()
    load(args.seed)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print(f"Shop stand-in on http://localhost:{args.port}/api/ (seed: {args.seed})", flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    server.server_close()

if __name__ == "__main__":
    main()

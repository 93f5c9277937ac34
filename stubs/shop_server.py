# A stand-in that replaces the shop's server for local runs of the app; it is not the real server.
# Run: python3 stubs/shop_server.py [--port 8080]
# Standard library only; state in memory, seeded from seed.json.
# Answers the app's calls under /api/, a small one-colour PNG for any name under /images/,
# and /pay/<order id>: the page that an online order's payment_url names.
import http.server
import json
import os
import re
import struct
import sys
import time
import zlib
from urllib.parse import parse_qsl, urlsplit

PORT = int(sys.argv[sys.argv.index("--port") + 1]) if "--port" in sys.argv else 8080
SERVER = f"http://localhost:{PORT}"
IMAGE_PATH = "/images/"
STATUS_NAMES = {"1": "New", "2": "In progress", "3": "In shipping", "4": "Done", "5": "Cancelled"}
REQUIRED = object()  # the default of a parameter that must be sent

with open(os.path.join(os.path.dirname(__file__), "seed.json")) as seed_file:
    state = json.load(seed_file)

# Each attribute by id, with the name of its group.
ATTRIBUTES = {}
for group in state["attribute_groups"]:
    for attribute in group["attributes"]:
        ATTRIBUTES[attribute["id"]] = {"name": attribute["name"], "group": group["name"]}

# The parameters of the request being answered (its query, then its body) and the file names of
# its multipart parts. The server answers one request at a time.
params = {}
files = {}


class BadRequest(Exception):
    def __init__(self, message, code=422):
        super().__init__(message)
        self.code = code


def fail(message, code=422):
    raise BadRequest(message, code)


def number(key, kind=int, default=REQUIRED):
    value = params.get(key)
    if value is None or value == "":
        if default is REQUIRED:
            fail(key + " is required")
        return default
    return kind(value)


def text(key, default=REQUIRED):
    value = str(params.get(key) or "").strip()
    if value:
        return value
    if default is REQUIRED:
        fail(key + " is required")
    return default


def id_set(key):
    """The ids sent as a JSON list, or as the form fields key[0], key[1], ..."""
    values = params.get(key)
    if not isinstance(values, list):
        values = [params[name] for name in params if name.startswith(key + "[")]
    return set(map(int, values))


def page_of(items):
    """The requested page, ten items a page."""
    page = max(1, number("page", int, 1))
    last_page = max(1, (len(items) + 9) // 10)
    return {"data": items[page * 10 - 10:page * 10], "current_page": page, "last_page": last_page}


def pick(item, keys):
    return {key: item.get(key) for key in keys.split()}


def find(items, wanted_id, key="id"):
    for item in items:
        if item["id"] == wanted_id:
            return item
    fail(f"Unknown {key} {wanted_id}")


# The state list that each id parameter names an item of.
LISTS = {"category_id": "categories", "product_id": "products", "cart_id": "cart", "address_id": "addresses",
         "order_id": "orders", "region_id": "regions", "bank_id": "banks", "payment_method": "payment_methods"}


def lookup(key):
    """E.g. the product that product_id names."""
    return find(state[LISTS[key]], number(key), key)


def new_id(items):
    return max((item["id"] for item in items), default=0) + 1


def now():
    return time.strftime("%Y-%m-%d %H:%M")


def image_name(item):
    # Products and categories have no image in the seed: their name gives one, e.g. ribeye_steak.png.
    return item["name"].lower().replace(" ", "_") + ".png"


def attribute_list(ids):
    return [{"id": attribute_id, "attribute_name": ATTRIBUTES[attribute_id]["name"]} for attribute_id in ids]


def sub_categories(parent_id):
    """The categories under parent_id; None gives the main categories."""
    return [category for category in state["categories"] if category.get("parent_id") == parent_id]


def price(product):
    return product.get("discount") or product["price"]


def type_id(product):
    # The id of the product's "type": what the cart calls send as product_id.
    return 100 + product["id"]


def category_name(product):
    return find(state["categories"], product["category_id"])["name"]


def products_in(category_id):
    """The products of the category and of its sub categories."""
    category_ids = {category_id} | {category["id"] for category in sub_categories(category_id)}
    return [product for product in state["products"] if product["category_id"] in category_ids]


def check_attributes(product, ids):
    """The ids, sorted, if the product has each of them."""
    unknown = ids - set(product["attributes"])
    if unknown:
        fail(f"{product['name']} has no attribute {min(unknown)}")
    return sorted(ids)


def default_attributes(product):
    """The first attribute of each group that the product has."""
    first_of_group = {}
    for attribute_id in product["attributes"]:
        first_of_group.setdefault(ATTRIBUTES[attribute_id]["group"], attribute_id)
    return attribute_list(sorted(first_of_group.values()))


def category_model(category):
    return {"id": category["id"], "image_path": IMAGE_PATH, "image": image_name(category), "name": category["name"],
            "details": category["name"] + " cuts", "has_sub_category": bool(sub_categories(category["id"])),
            "is_main_category": not category.get("parent_id"), "products_number": len(products_in(category["id"]))}


def base_model(product):
    return {"id": product["id"], "name": product["name"], "price": product["price"],
            "price_after_discount": price(product), "has_discount": bool(product.get("discount")),
            "currency": state["currency"]}


def product_model(product):
    in_cart = product["id"] in [line["product_id"] for line in state["cart"]]
    return {**base_model(product), "image_path": IMAGE_PATH, "image": image_name(product),
            "product_type_id": type_id(product), "category_name": category_name(product), "available": True,
            "fav": int(product["id"] in state["favourites"]), "in_cart": int(in_cart),
            "default_attributes": default_attributes(product)}


def details_model(product):
    return {**base_model(product), "description": f"{product['name']} ({category_name(product)})",
            "product_type_id": type_id(product), "default_attributes": default_attributes(product)}


def attribute_model(item, attributes):
    return {"id": item["id"], "name": item["name"], "attribute_type": "text", "color": "", "attributes": attributes}


def attribute_groups(ids):
    """The groups that hold any of the ids, each with only those of its attributes."""
    groups = []
    for group in state["attribute_groups"]:
        attributes = [attribute_model(attribute, []) for attribute in group["attributes"] if attribute["id"] in ids]
        if attributes:
            groups.append(attribute_model(group, attributes))
    return groups


def line_model(line):
    """A line of the cart or of an order, as the app's CartModel."""
    product = find(state["products"], line["product_id"])
    ids = line["attributes"]
    details = [{"key": ATTRIBUTES[i]["group"], "value": ATTRIBUTES[i]["name"]} for i in ids]
    # Here price_after_discount is null when the product has no discount.
    return {**base_model(product), "id": line["id"], "product_detail_id": type_id(product), "product_id": product["id"],
            "image_path": IMAGE_PATH, "image": image_name(product), "number_of_available_products": 99,
            "count": line["count"], "price_after_discount": product.get("discount"),
            "total": round(line["count"] * price(product), 2), "category_name": category_name(product),
            "attributes": attribute_list(ids), "details": details}


def cart_model():
    lines = list(map(line_model, state["cart"]))
    return {"all_total": round(sum(line["total"] for line in lines), 2), "carts": lines}


def requested_coupon():
    code = text("coupon", "").upper()
    for coupon in state["coupons"]:
        if coupon["code"] == code:
            return coupon
    if code:
        fail(f"Unknown coupon {code}")
    return None


def totals(lines, coupon):
    products_total = round(sum(line["total"] for line in lines), 2)
    tax = round(products_total * state["tax_percent"] / 100, 2)
    total = round(products_total + state["shipping_cost"] + tax, 2)
    discount = None
    total_after_coupon = None
    if coupon:
        # The coupon's percent is taken of the products only, then off the total.
        discount = round(products_total * coupon["percent"] / 100, 2)
        total_after_coupon = round(total - discount, 2)
    return {"products_total": products_total, "shipping_cost": state["shipping_cost"], "tax": tax, "total": total,
            "discount": discount, "total_after_coupon": total_after_coupon}


def address_model(address):
    region = find(state["regions"], address["region_id"])
    city = find(region["cities"], address["city_id"])
    return {**address, "region_name": region["name"], "city_name": city["name"]}


def new_order(lines, address, method, coupon):
    # The order keeps a copy of the address as it is now.
    return {**totals(lines, coupon), "id": new_id(state["orders"]), "status_id": "1", "order_date": now(),
            "has_rated": False, "address": address_model(address), "payment_method": method["name"],
            "orders": lines, "code": coupon["code"] if coupon else None}


def order_model(order, keys, **extra):
    model = pick(order, "id payment_method order_date status_id " + keys)
    return {**model, "status": STATUS_NAMES[order["status_id"]], **extra}


def order_summary(order):
    return order_model(order, "has_rated", delivered=int(order["status_id"] == "4"))


def seeded_order(seed):
    """An order of seed.json, whose lines are [product id, count, attribute ids]."""
    lines = []
    for index, (product_id, count, ids) in enumerate(seed["lines"]):
        lines.append(line_model({"id": index + 1, "product_id": product_id, "count": count, "attributes": ids}))
    method = find(state["payment_methods"], seed.get("payment_method_id") or 1)  # cash unless the seed says
    order = new_order(lines, state["addresses"][0], method, None)
    order.update(pick(seed, "id status_id order_date"), has_rated=bool(seed.get("has_rated")))
    return order


# Fill in what seed.json leaves out: icons, full image URLs, the orders' lines and totals.
for method in state["payment_methods"]:
    method.update(status=1, icon=method["type"] + ".png", image_path=IMAGE_PATH)
for item in state["banks"] + state["sliders"]:
    item["image"] = SERVER + IMAGE_PATH + item["image"]
state["orders"] = list(map(seeded_order, state["orders"]))

# The function of each route, e.g. "GET products" for GET /api/products.
ENDPOINTS = {}


def endpoint(route):
    def register(function):
        ENDPOINTS[route] = function
        return function
    return register


# Catalogue

@endpoint("GET categories")
def get_categories():
    return page_of(list(map(category_model, sub_categories(None))))


@endpoint("GET home")
def get_home():
    return {"sliders": state["sliders"], "categories": get_categories(), "carts_number": len(state["cart"])}


@endpoint("GET sub-categories")
def get_sub_categories():
    parent = lookup("category_id")
    return page_of(list(map(category_model, sub_categories(parent["id"]))))


@endpoint("GET products")
def get_products():
    chosen = id_set("attributes_filter")  # a product matches if it has any chosen attribute
    lowest = number("filter_prices[from]", float, 0)
    highest = number("filter_prices[to]", float, 1e9)
    products = state["products"]
    if "category_id" in params:
        products = products_in(lookup("category_id")["id"])
    if params.get("type") == "best_offer_products":
        products = [product for product in products if product.get("discount")]
    matching = [product for product in products
                if (not chosen or chosen & set(product["attributes"])) and lowest <= price(product) <= highest]
    return page_of(list(map(product_model, matching)))


@endpoint("GET filter")
def get_filter():
    products = products_in(lookup("category_id")["id"])
    prices = list(map(price, products))
    ids = {attribute_id for product in products for attribute_id in product["attributes"]}
    return {"attributes": attribute_groups(ids), "min_price": min(prices, default=0),
            "max_price": max(prices, default=0)}


@endpoint("GET search")
def get_search():
    query = text("query").lower()
    return [{"id": product["id"], "type": "product", "name": product["name"]}
            for product in state["products"] if query in product["name"].lower()]


@endpoint("GET product-details")
def get_product_details():
    return details_model(lookup("product_id"))


@endpoint("POST product-options")
def post_product_options():
    product = lookup("product_id")
    check_attributes(product, id_set("attribute_id"))
    return details_model(product)


@endpoint("GET product-rates")
def get_product_rates():
    product_id = lookup("product_id")["id"]
    return [pick(rate, "id rate comment created_at_update username")
            for rate in reversed(state["rates"]) if rate["product_id"] == product_id]


@endpoint("GET favourites")
def get_favourites():
    return page_of([product_model(find(state["products"], product_id)) for product_id in state["favourites"]])


@endpoint("POST favourites/toggle")
def post_favourites_toggle():
    product_id = lookup("product_id")["id"]
    favourites = state["favourites"]
    if product_id in favourites:
        favourites.remove(product_id)
    else:
        favourites.append(product_id)
    return {"product_id": product_id, "fav": int(product_id in favourites)}


# Cart

def requested_count():
    count = number("count")
    if count < 1:
        fail("count must be at least 1")
    return count


def add_to_cart(ids):
    by_type_id = {type_id(product): product for product in state["products"]}
    product = by_type_id.get(number("product_id"))
    if product is None:
        fail("Unknown product_id")
    count = requested_count()
    ids = check_attributes(product, ids)
    # The same product with the same attributes adds to its line.
    for line in state["cart"]:
        if line["product_id"] == product["id"] and line["attributes"] == ids:
            line["count"] += count
            break
    else:
        line = {"id": new_id(state["cart"]), "product_id": product["id"], "count": count, "attributes": ids}
        state["cart"].append(line)
    return {**cart_model(), "carts_number": len(state["cart"])}


@endpoint("POST cart/add")
def post_cart_add():
    return add_to_cart(set())


@endpoint("POST cart/add-with-options")
def post_cart_add_with_options():
    return add_to_cart(id_set("all_attributes"))


@endpoint("GET cart")
def get_cart():
    return cart_model()


@endpoint("POST cart/change-count")
def post_cart_change_count():
    count = requested_count()
    lookup("cart_id")["count"] = count
    return cart_model()


@endpoint("POST cart/remove")
def post_cart_remove():
    state["cart"].remove(lookup("cart_id"))
    return cart_model()


@endpoint("GET payment-summary")
def get_payment_summary():
    lookup("address_id")  # must name an address, though the totals do not depend on it
    summary = totals(cart_model()["carts"], requested_coupon())
    return pick(summary, "total shipping_cost tax total_after_coupon")


@endpoint("POST check-coupon")
def post_check_coupon():
    total = cart_model()["all_total"]
    coupon = requested_coupon()
    if coupon is None:
        fail("coupon is required")
    return {"total": total, "total_after_coupon": round(total * (100 - coupon["percent"]) / 100, 2)}


# Addresses

@endpoint("GET addresses")
def get_addresses():
    return page_of(list(map(address_model, state["addresses"])))


@endpoint("GET addresses/has-address")
def get_has_address():
    return {"has_address": bool(state["addresses"])}


def fill_address(address):
    """Sets the fields that create and edit send, once all are valid."""
    region = lookup("region_id")
    city = find(region["cities"], number("city_id"), "city_id")
    fields = {"region_id": region["id"], "city_id": city["id"], "trade_mark": text("trade_mark", None),
              "map_address": text("map_address", "")}
    for key in ("country_code", "phone", "street_name", "building_number", "lat", "lng"):
        fields[key] = text(key)
    address.update(fields)
    return address_model(address)


@endpoint("POST addresses/create")
def post_addresses_create():
    address = {"id": new_id(state["addresses"]),
               "default_address": int(not state["addresses"])}  # the first address is the primary one
    model = fill_address(address)
    state["addresses"].append(address)
    return model


@endpoint("POST addresses/edit")
def post_addresses_edit():
    return fill_address(lookup("address_id"))


@endpoint("POST addresses/delete")
def post_addresses_delete():
    state["addresses"].remove(lookup("address_id"))


@endpoint("POST addresses/primary")
def post_addresses_primary():
    address = lookup("address_id")
    flag = number("default_address")
    if flag not in (0, 1):
        fail("default_address must be 0 or 1")
    if flag == 1:
        # Only one address is primary.
        for other in state["addresses"]:
            other["default_address"] = 0
    address["default_address"] = flag
    return address_model(address)


# Orders

@endpoint("GET payment-methods")
def get_payment_methods():
    return state["payment_methods"]


@endpoint("GET banks")
def get_banks():
    return state["banks"]


def place_order(payment_type=None):
    """Turns the cart into an order; payment_type, if given, is the one the method must have."""
    if not state["cart"]:
        fail("Your cart is empty")
    address = lookup("address_id")
    method = lookup("payment_method")
    if payment_type and method["type"] != payment_type:
        fail(f"Payment method {method['id']} is not {payment_type}")
    order = new_order(cart_model()["carts"], address, method, requested_coupon())
    state["orders"].append(order)
    state["cart"].clear()
    return order, method


@endpoint("POST orders/create")
def post_orders_create():
    order, method = place_order()
    if method["type"] == "online":
        return {"payment_url": f"{SERVER}/pay/{order['id']}"}
    return {"payment_url": ""}


@endpoint("POST orders/create-transfer")
def post_orders_create_transfer():
    transfer = {"bank_id": lookup("bank_id")["id"], "photo": files.get("photo_transfer")}
    for key in ("username", "bank_name", "account_number"):
        transfer[key] = text(key)
    order, method = place_order("bank_transfer")
    order["transfer"] = transfer
    return {**transfer, "order_id": order["id"]}


@endpoint("GET orders")
def get_orders():
    return page_of(list(map(order_summary, reversed(state["orders"]))))


@endpoint("GET orders/details")
def get_order_details():
    order = lookup("order_id")
    keys = "address orders products_total total shipping_cost tax total_after_coupon"
    # Here coupon is the amount that the coupon took off.
    return order_model(order, keys, coupon=order["discount"], delivered=int(order["status_id"] == "4"))


@endpoint("GET orders/reorder")
def get_reorder():
    order = lookup("order_id")
    # The reorder screen gets whole amounts.
    return order_model(
        order, "address orders", coupon=order["code"], tax_type=state["tax_type"],
        total_after_coupon=round(order["total_after_coupon"] or order["total"]), tax=round(order["tax"]),
        products_total=round(order["products_total"]), shipping_cost=round(order["shipping_cost"]),
        total=round(order["total"]))


@endpoint("POST orders/cancel")
def post_orders_cancel():
    order = lookup("order_id")
    status = order["status_id"]
    if status not in ("1", "2"):  # only new orders and orders in progress
        fail(f"Order {order['id']} is {STATUS_NAMES[status]}, not cancellable")
    order["status_id"] = "5"
    return order_summary(order)


@endpoint("POST orders/rate")
def post_orders_rate():
    order = lookup("order_id")
    rate = number("rate", float)
    comment = text("comment", "")
    if order["status_id"] != "4" or order["has_rated"]:
        fail(f"Order {order['id']} cannot be rated")
    # The rate goes to each product of the order once.
    for product_id in dict.fromkeys(line["product_id"] for line in order["orders"]):
        state["rates"].append({"id": new_id(state["rates"]), "product_id": product_id, "rate": rate,
                               "comment": comment, "created_at_update": now(), "username": state["user"]["name"]})
    order["has_rated"] = True
    return order_summary(order)


# User and look-ups

@endpoint("GET notifications")
def get_notifications():
    return page_of(state["notifications"][::-1])


@endpoint("POST change-password")
def post_change_password():
    user = state["user"]
    keys = ("old_password", "password", "password_confirmation")
    old_password, password, confirmation = (str(params.get(key) or "") for key in keys)
    if old_password != user["password"]:
        fail("Wrong old password")
    if len(password) < 6:
        fail("Password under 6 characters")
    if password != confirmation:
        fail("Confirmation differs")
    user["password"] = password


@endpoint("POST edit-account")
def post_edit_account():
    name = text("name")
    email = text("email")
    state["user"].update(name=name, email=email)
    return pick(state["user"], "name email country_code phone")


@endpoint("POST user/location")
def post_user_location():
    lat = number("lat", float)
    lng = number("lng", float)
    state["user"].update(lat=lat, lng=lng)
    return {"lat": lat, "lng": lng}


@endpoint("GET countries")
def get_countries():
    return state["countries"]


@endpoint("GET regions")
def get_regions():
    return [pick(region, "id name") for region in state["regions"]]


@endpoint("GET cities")
def get_cities():
    return lookup("region_id")["cities"]


@endpoint("GET contact")
def get_contact():
    return state["contact"]


# Requests

def parse_multipart(body, content_type):
    boundary = re.search(r'boundary="?([^";]+)', content_type)
    if not boundary:
        fail("No multipart boundary")
    fields = {}
    file_names = {}
    for part in body.split(b"--" + boundary[1].encode())[1:-1]:
        head, _, value = part[2:].partition(b"\r\n\r\n")
        # Reads name="..." and filename="..."; the app's photo header has a stray quote at its end
        # (filename="photo_1.jpg" "), which this skips.
        header = dict(re.findall(r'(\w+)="([^"]*)"', head.decode()))
        if "filename" in header:
            file_names[header["name"]] = header["filename"]
        elif "name" in header:
            fields[header["name"]] = value[:-2].decode()  # without the \r\n that ends the part
    return fields, file_names


def read_params(query, body, content_type):
    params.clear()
    files.clear()
    params.update(parse_qsl(query))
    if "multipart" in content_type:
        fields, file_names = parse_multipart(body, content_type)
        params.update(fields)
        files.update(file_names)
    elif "json" in content_type:
        params.update(json.loads(body))
    else:
        params.update(parse_qsl(body.decode()))


def png_chunk(kind, data):
    return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))


def solid_png(name, size=8):
    """A PNG of one colour, taken from the file name so that different images differ."""
    colour = zlib.crc32(name.encode()).to_bytes(4, "big")[:3]
    row = b"\0" + colour * size  # filter type 0, then red, green, blue of each pixel
    header = struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0)  # 8 bits a channel, colour type 2: RGB
    pixels = zlib.compress(row * size)
    return b"\x89PNG\r\n\x1a\n" + png_chunk(b"IHDR", header) + png_chunk(b"IDAT", pixels) + png_chunk(b"IEND", b"")


def payment_page(order_id):
    for order in state["orders"]:
        if str(order["id"]) == order_id:
            total = order["total_after_coupon"] or order["total"]
            return 200, (f"<html><head><title>Order {order_id}</title></head><body><h1>Pay order {order_id}</h1>"
                         f"<p>Total: {total} {state['currency']}</p></body></html>\n")
    return 404, "<html><body><p>No such order</p></body></html>\n"


class Handler(http.server.BaseHTTPRequestHandler):
    def do_GET(self):
        path = urlsplit(self.path).path
        if path.startswith(IMAGE_PATH) and path != IMAGE_PATH:
            self.send(200, "image/png", solid_png(path[len(IMAGE_PATH):]))
        elif path.startswith("/pay/"):
            code, page = payment_page(path[len("/pay/"):])
            self.send(code, "text/html; charset=utf-8", page.encode())
        else:
            self.answer_api()

    def do_POST(self):
        self.answer_api()

    def answer_api(self):
        url = urlsplit(self.path)
        route = f"{self.command} {url.path[len('/api/'):].strip('/')}"
        try:
            function = ENDPOINTS.get(route)
            if not url.path.startswith("/api/") or function is None:
                fail("No " + route, 404)
            body = self.rfile.read(int(self.headers["Content-Length"] or 0))
            read_params(url.query, body, self.headers["Content-Type"] or "")
            code, message, data = 200, "OK", function()
        except BadRequest as error:
            code, message, data = error.code, str(error), None
        except Exception as error:  # e.g. a number that is not one, or a body that is not JSON
            code, message, data = 422, f"Bad request: {error!r}", None
        answer = {"status": code < 300, "message": message, "data": data}
        self.send(code, "application/json", json.dumps(answer).encode())

    def send(self, code, content_type, body):
        self.send_response(code)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    print(f"{SERVER}/api/", flush=True)
    http.server.HTTPServer(("127.0.0.1", PORT), Handler).serve_forever()

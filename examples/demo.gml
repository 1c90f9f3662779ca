-- examples/demo.gml: drawing, a Lua attribute, the menu bar and a frame with a form.
gml = {
  w = 400, h = 300, color = white,
  menubar = {
    menu = { str = "File",
      item = { str = "&Hello", message = { str = "Hello from GML", type = info, window = true } }
    }
  },
  grid = { step = 20, color = lightgray },
  rect = { x = 20, y = 20, w = 160, h = 100, fill = "#ffcc00", stroke = black, stroke-width = 3 },
  circle = { cx = 280, cy = 80, r = function() return 25 * 2 end, fill = red },
  path = { d = "M 20 200 L 120 150 L 220 200 Z", fill = blue, fill-opacity = 0.5 },
  text = { x = 200, y = 280, str = "LuaGML demo", font-size = 20, text-anchor = middle },
  frame = { title = "Form", modal = false,
    box = { type = col, border = line, title = "Person",
      label = { str = "Name:" },
      field = { name = "name", len = 12, str = "Ann" },
      check = { name = "member", str = "Member", selected = true },
      button = { str = "&OK", message = { title = "Form", str = "Thank you", type = info } }
    }
  }
}
